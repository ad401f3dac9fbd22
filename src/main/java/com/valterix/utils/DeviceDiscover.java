/*
 * Finds devices on the local network over SSDP and collects properties from their UPnP description
 * XML. The search thread, running run and processSSDP, is the producer: fetchDescription queues
 * each new location on the locations list. The FetchDeviceDescription worker is the consumer,
 * taking locations from that list. Both use the list's monitor for locking and wait/notify, and
 * the broadcasting flag tells the worker whether more locations may still come. Each fetched
 * description is stored in deviceMap, keyed by its location, and handed to the MyMessage callback.
 * run returns only after the worker has drained the queue and ended.
 */
package com.valterix.utils;

import android.util.Log;

import com.valterix.log.L;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SSDP search. run() sends M-SEARCH broadcasts in three rounds and listens after each one. Replies
 * whose SERVER starts with VALTERIX queue their LOCATION, and a worker thread fetches and parses
 * each description.
 */
public class DeviceDiscover implements Runnable {
    /**
     * Receive timeout in milliseconds. A listening phase ends once no reply arrives for this long,
     * so steady replies can make a round last longer.
     */
    public static final int TIMEOUT = 3000;// 超时设置
    /**
     * Keyed by LOCATION URL. The map is concurrent because the worker writes to it while
     * getDevicePropertiesList may be reading it.
     */
    Map<String, Map<String, String>> deviceMap = new ConcurrentHashMap<String, Map<String, String>>();// 存放设备及列表
    /**
     * Queue of locations still to be fetched, in arrival order. It also serves as the monitor for
     * the worker's wait and notify.
     */
    List<String> locations = new LinkedList<String>();
    /**
     * True while run is searching. The worker waits for new locations only while it is set.
     */
    boolean broadcasting = true;
    /**
     * Started by the first queued location and cleared after the join, so a later run starts a
     * fresh worker.
     */
    Thread fetchDeviceDescriptionThread = null;
/**
 * May be null; the worker checks it before each callback.
 */
MyMessage myMessage;
    public DeviceDiscover(MyMessage myMessage) {
        this.myMessage = myMessage;
    }

    /**
     * Only locations not yet in deviceMap are queued. A location that is queued but not yet
     * fetched, or whose fetch failed, can therefore be queued again.
     */
    void fetchDescription(String location) {
        System.out.println(getClass().getName() + ">>> " + "fetchDescription" + "(): " + location);
        synchronized (locations) {
            if (!deviceMap.containsKey(location)) {// 通过定位设备
                locations.add(location);
                if (fetchDeviceDescriptionThread == null) {
                    fetchDeviceDescriptionThread = new Thread(new FetchDeviceDescription());
                    fetchDeviceDescriptionThread.start();
                }
                // Wakes the worker if it is waiting on an empty queue.
                locations.notify();
            }
        }
    }

    // 处理数据
    void processSSDP(String strSSDP) {
        // Header names are matched without regard to case. For "Server:  valterix abc", cutting 7
        // characters and trimming leaves "valterix abc", which upper-cases to a VALTERIX prefix.
        // If several SERVER or LOCATION lines appear, the last one wins.
        String[] lines = strSSDP.split("\r\n");
        boolean deviceVALTERIX = false;
        String strLocation = "";
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].toUpperCase().startsWith("SERVER:")) {
                deviceVALTERIX = lines[i].substring(7).trim().toUpperCase().startsWith("VALTERIX".toUpperCase());// 过滤
            } else if (lines[i].toUpperCase().startsWith("LOCATION:")) {
                strLocation = lines[i].substring(9).trim();
            }
        }
        Log.v("atli", "deviceDiscover+location" + strLocation);
        // Both conditions must hold: the server matched and a location was found.
        if (deviceVALTERIX && !strLocation.isEmpty()) {
            fetchDescription(strLocation);
        }
    }
    @Override
    public void run() {
        // Set again so that, on a repeated run, the worker waits for locations instead of ending
        // at once.
        broadcasting = true;
        try {
            L.v("广播线程发送了-------------------------------------------------");
            // Bound to a free local port; replies arrive on this same socket.
            DatagramSocket clientSocket = new DatagramSocket();// 客户的发送消息的套接字
            clientSocket.setBroadcast(true);// 启用或禁用SO_BROADCAST套接字选项。
            clientSocket.setSoTimeout(TIMEOUT);// 设置超时时间
            // MX 2 asks devices to answer within two seconds, which is shorter than the
            // three-second receive timeout.
            String strBroadcast = "M-SEARCH * HTTP/1.1\r\n" +
                    "MAN: \"ssdp:discover\"\r\n" +
                    "ST: upnp:rootdevice\r\n" +
                    "MX: 2\r\n\r\n";
            String target = System.getProperty("discovery.target");// when set, the search goes to this address only
            byte[] sendData = strBroadcast.getBytes();
            for (int no = 0; no < 3; no++) { //尝试 3 次提高发现率
                // 发送给默认广播地址
                try {
                    // Send failures are ignored here and for each interface, so a round can go on
                    // to listen even if nothing was sent.
                    DatagramPacket sendDatagramPacket = new DatagramPacket(sendData, sendData.length, InetAddress.getByName(target != null ? target : "255.255.255.255"), 1900);
                    clientSocket.send(sendDatagramPacket);// 发送发现设备广播包
                    System.out.println( getClass().getName() + ">>> Request packet sent to: 255.255.255.255 (DEFAULT)");
                } catch (Exception e) {
                }

                //还向每个network interface的广播地址发送
                Enumeration interfaces = target != null ? null : NetworkInterface.getNetworkInterfaces();

                // When a target is set, interfaces is null and this loop is skipped.
                while (interfaces != null && interfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = (NetworkInterface) interfaces.nextElement();

                    if (networkInterface.isLoopback() || !networkInterface.isUp())
                        continue; // Don't want to broadcast to the loopback interface

                    for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                        // getBroadcast returns null for IPv6 addresses and for interfaces without
                        // broadcast, so those are passed over.
                        InetAddress broadcast = interfaceAddress.getBroadcast();
                        if (broadcast == null) {
                            continue;
                        }
                        // Use the address
                        try {
                            DatagramPacket sendDatagramPacket = new DatagramPacket(sendData, sendData.length, broadcast, 1900);
                            clientSocket.send(sendDatagramPacket);
                        } catch (Exception e) {
                        }
                        System.out.println( getClass().getName() + ">>> Request packet sent to: " + broadcast.getHostAddress() + "; Interface: " + networkInterface.getDisplayName());
                    }
                }
                System.out.println( getClass().getName() + ">>> Done looping over all network interfaces. Now waiting for a reply!");

                // This loop ends only on a receive timeout. Any other IOException from receive
                // leaves the search through the outer catch.
                while (true) {
                    Log.v("atli", "deviceDiscover+接收到数据包");
                    // A datagram longer than 15000 bytes is truncated to the buffer.
                    byte[] receiveData = new byte[15000];
                    DatagramPacket receiveDatagramPacket = new DatagramPacket(receiveData, receiveData.length);
                    try {
                        clientSocket.receive(receiveDatagramPacket);
                    } catch (SocketTimeoutException e) {
                        Log.v("atli", "deviceDiscover+"+e.getMessage().toString());
                        break;
                    }
                    System.out.println( getClass().getName() + ">>> Broadcast response from server: " + receiveDatagramPacket.getAddress().getHostAddress());
                    // getData returns the whole buffer, and trim removes the unused zero bytes
                    // after the reply. The bytes are decoded with the platform's default charset.
                    String strResponse = new String(receiveDatagramPacket.getData()).trim();
                    System.out.println( getClass().getName() + ">>> got message from server: " + strResponse);
                    // Runs on this thread, so locations are queued while listening goes on.
                    processSSDP(strResponse);//处理获取数据
                }
            }
            // 关闭客户端
            clientSocket.close();// 关闭搜索
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Lets the worker loop end once the queue is empty, waking it if it waits. The join then
        // waits for it.
        synchronized (locations) { broadcasting = false; locations.notify(); }// 设置关闭
        // The join makes run return only once every queued description has been fetched or has
        // failed.
        if (fetchDeviceDescriptionThread != null) {
            try {
                fetchDeviceDescriptionThread.join();// 等待获取线程结束
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            fetchDeviceDescriptionThread = null;
        }
    }

    /**
     * Copies the current values into a new list. The property maps inside are the same objects
     * held in deviceMap.
     */
    public List<Map<String, String>> getDevicePropertiesList() {
        return (new ArrayList<Map<String, String>>(deviceMap.values()));
    }

    /**
     * Consumer that takes locations from the queue one at a time and fetches each description on
     * its own thread.
     */
    class FetchDeviceDescription implements Runnable {
        // 根据网址 得到连接 再使用xml解析定位数据
        void fetchDescription(String location) {
            // Up to four attempts, with no pause between them. A new attempt follows a non-200
            // response, an I/O error or a parse error.
            int retryTimes = 0;// 次数
            while (++retryTimes <= 4) {
                try {
                    URL url = new URL(location);
                    System.out.println(getClass().getName() + ">>> " + "第" + retryTimes + "次 try to get " + location);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();// 获取链接
                    urlConnection.setConnectTimeout(5000);// 设置 连接 超时时间
                    urlConnection.setReadTimeout(5000);// 设置 读取流 的 等待时间
                    int responseCode = urlConnection.getResponseCode();// 获取相应码
                    System.out.println(getClass().getName() + ">>> " + "responseCode:" + responseCode);
                    if (responseCode == 200) {// 代表可使用连接
                        try {
                            SAXParserFactory factory = SAXParserFactory.newInstance();
                            // 禁止解析外部实体
                            try {
                                // Turns off external entity loading, so entities declared in a
                                // description do not pull in outside content.
                                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                            } catch (Exception e) {
                                // 解析器不支持这些特性
                            }
                            SAXParser saxParser = factory.newSAXParser();

                            DescriptionHandler handler = new DescriptionHandler();
                            saxParser.parse(urlConnection.getInputStream(), handler);
                            // The handler starts every key at "", so get never returns null here.
                            // A device is stored only when both UDN and presentationURL are
                            // non-empty.
                            if (!handler.deviceProperties.get("UDN").isEmpty()) {// 判断是有UDN
                                if (!handler.deviceProperties.get("presentationURL").isEmpty()) {// 判断是有地址
                                    String udn = handler.deviceProperties.get("UDN");
                                    // For example, "uuid:1234-ab" gives UUID "1234-ab". Other UDN
                                    // forms get no UUID key.
                                    if (udn.startsWith("uuid:"))// 判断协议是否准确
                                        handler.deviceProperties.put("UUID", udn.substring(5).trim());
                                    deviceMap.put(location, handler.deviceProperties);
                                    System.out.println(getClass().getName() + ">>> " + "found device: " + handler.deviceProperties.toString());
                                }
                            }
                            // Called on the worker thread after every successful parse, even when
                            // the device was not stored because UDN or presentationURL was empty.
                            if(myMessage!=null){
                                myMessage.onMessage(handler.deviceProperties);
                            }
                            Log.v("atli","myMessage.onMessage(handler.deviceProperties)");
                            Log.v("###############","!!!!!!!!!");
                            // One full parse ends the retries, whether or not the device was
                            // stored.
                            break;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            // Repeats until run has cleared broadcasting and the queue is empty, so locations
            // queued near the end of the search are still fetched.
            do {
                String location = null;
                synchronized (locations) {// 同步
                    // Taking from index 0 gives first-in, first-out order.
                    if (!locations.isEmpty()) {// 查看是否有数据
                        location = locations.get(0);// 得到第一个数据
                        locations.remove(0);// 只得到第一个
                        System.out.println(getClass().getName() + ">>> " + "location is " + location);
                    } else {// 若是不存在
                        try {
                            System.out.println(getClass().getName() + ">>> " + "location is " + "Empty");
                            // Releases the lock until fetchDescription adds a location or run()
                            // ends the search; both call notify.
                            if (broadcasting) locations.wait();// 释放锁 使其休眠
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The fetch runs outside the lock, so the search can keep queuing during slow HTTP
                // requests.
                if (location != null) {
                    fetchDescription(location);
                }
            } while ((broadcasting) || (!locations.isEmpty()));// 广播和linkList
        }

        /**
         * xml解析器
         * 作用:
         * 查看设备的型号
         * 配置信息
         * 提供的服务类型
         * 具体的参数信息
         */
        public class DescriptionHandler extends DefaultHandler {
            /**
             * The preset keys act as the list of elements to capture, and each starts as "". Names
             * are matched on qName exactly, so a prefixed name like "ns:UDN" is ignored. When an
             * element repeats, as controlURL does in each service, the last value read is kept.
             */
            public Map<String, String> deviceProperties = new HashMap<String, String>() {
                {
                    put("friendlyName", "");// 设备的配置信息
                    put("modelName", "");// 设备的型号信息
                    put("modelNumber", "");// 设备的型号数字
                    put("serialNumber", "");//设备序列号
                    put("UDN", "");
                    put("URLBase", "");// 设备提供服务 地址
                    put("controlURL", "");// 对此设备发出请求的地点
                    put("firmware", "");// 固件版本
                    put("presentationURL", "");//设备可视化内容
                }
            };
            private String currentElement = null;// 当前元素名
            private StringBuilder currentData = null;// 当前元素内容

            @Override

            public void startElement(String uri, String localName,
                                     String qName, Attributes attributes) throws SAXException {
                System.out.println("Start Element :" + qName);
                if (deviceProperties.containsKey(qName)) {
                    currentElement = qName;// 记录需要的元素
                    currentData = new StringBuilder();
                } else {
                    currentElement = null;// 都为空
                    currentData = null;// 都为空
                }
            }
            @Override
            public void endElement(String uri, String localName, String qName)
                    throws SAXException {
                if (currentElement != null) {
                    // Capture is still active only if no element started inside this one, so this
                    // end belongs to the captured element.
                    deviceProperties.put(currentElement, currentData.toString());
                    currentElement = null;
                }
            }

            @Override
            public void characters(char ch[], int start, int length)
                    throws SAXException {
                // The parser may deliver an element's text in several pieces, so the pieces are
                // appended.
                if (currentElement != null)
                    currentData.append(ch, start, length);
            }
        }
    }

    /**
     * Receives each parsed property map on the worker thread.
     */
    public interface MyMessage{
        void onMessage(Map<String, String> deviceProperties);
    }
}
