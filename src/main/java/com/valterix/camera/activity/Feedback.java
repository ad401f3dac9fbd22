/*
 * Collects a name, an email address and a problem description, and mails them with phone, app and
 * saved-camera details. Every text change or focus change on the inputs runs check_input, which
 * sets input_ok and switches the confirm button between grey and blue backgrounds. A confirm tap
 * sets isSending, runs check_input again so the button turns grey, and starts SendTask. SendTask
 * builds the message off the UI thread, adds the device list that loadData restores, and sends it
 * through Mail. Every outcome goes to showResult, which shows a dialog on the UI thread, clears
 * isSending and re-runs check_input.
 */
package com.valterix.camera.activity;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valterix.bean.DeviceBean;
import com.valterix.camera.R;
import com.valterix.log.L;
import com.valterix.tools.APKVersionCodeUtils;
import com.valterix.tools.Mail;
import com.valterix.utils.ListDataSave;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;

import java.util.ArrayList;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class Feedback extends BaseActivity {
    boolean address_ok=false;
    /**
     * Written only by check_input and read by the confirm handler; true means all three fields are
     * valid and no send is running.
     */
    boolean input_ok=false;
    /**
     * While true, check_input keeps input_ok false, so a second tap cannot start another SendTask
     * until showResult clears it.
     */
    boolean isSending =false;//正在发送邮件

    private TextView chars_count;
    private EditText name,address,content;
    private String subject;
    private String content2;
    private View button_confirm;
    AlertView alertView,alertViewError;
    // 定义发送的邮件信息
    private String toAddress ;
    private String fromAddress ;
    private String mailServerHost ;
    private String mailServerPort = "";
    private String userName ;
    private String password ;
    private boolean  validate = true;
    private String[] attachFileNames;

    /**
     * Saved camera list, filled by loadData; the same list object is cleared and refilled on each
     * load.
     */
    protected ArrayList<DeviceBean> mDatas;
    protected ListDataSave listDataSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        //界面缩小
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        name=findViewById(R.id.name);
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Only logs; check_input still runs on every edit, so deleting the last character
                // turns the button grey again.
                if(s.length()>0) {
                    L.v("名字已经OK:" + s);
                }
                check_input();
            }
        });


        address=findViewById(R.id.address);
        address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Typing hides the error right away; it only reappears when focus changes and the
                // address fails the pattern.
                findViewById(R.id.address_error).setVisibility(View.INVISIBLE);
                check_input();
            }
        });
        address.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // An empty address hides the error instead of flagging it, but check_input still
                // keeps the button disabled.
                if(TextUtils.isEmpty(address.getText())) {
                    findViewById(R.id.address_error).setVisibility(View.INVISIBLE);
                }else{
                    if(Patterns.EMAIL_ADDRESS.matcher(address.getText()).matches()){
                        findViewById(R.id.address_error).setVisibility(View.INVISIBLE);
                    }else{
                        findViewById(R.id.address_error).setVisibility(View.VISIBLE);
                    }
                }
                check_input();
            }
        });

        chars_count=findViewById(R.id.chars_count);
        content=findViewById(R.id.content);
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                int len=s.length();
                if(len>0) {
                    L.v("内容已经OK. 长度:"+len+":"+s);
                }
                // Shows the current length, e.g. 12 typed characters give "12/3000"; this code
                // does not cut the text at 3000.
                chars_count.setText(len+"/3000");
                check_input();
            }
        });


        button_confirm=findViewById(R.id.button_confirm);
        button_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while the form is invalid or a send is running, because
                // check_input forces input_ok false in both cases.
                if(input_ok){
                    L.v("发送邮件");
                    // isSending is set before check_input so the button goes grey before the task
                    // starts.
                    isSending=true;
                    check_input();
                    new Feedback.SendTask().execute();
                }
            }
        });
    }

    /**
     * All the work happens in doInBackground; the returned string is unused, and showResult
     * reports the result instead.
     */
    class SendTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected void onPreExecute() {
            //执行前显示提示
            Toast.makeText(getApplicationContext(), getString(R.string.Submitting) + "...", Toast.LENGTH_SHORT).show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... arg0) {
            final Mail m = new Mail("noreply@mailer.example", "<MAIL_PASSWORD>");
            m.setTo( new String[]{"support@mailer.example"});
            m.setFrom( "noreply@mailer.example");
            m.setSubject( "From \""+""+name.getText()+"< "+address.getText()+" >\" "+Build.BRAND+","+Build.MODEL);

            //关联设备列表
            loadData();
            // Builds comma-separated "(ssid:version)" entries, e.g. two saved cameras give
            // "(A:1.0),(B:2.0)"; with no saved cameras the list stays empty.
            String cameraList="";
            for(int i=0;i<mDatas.size();i++){
                if(cameraList!=""){
                    cameraList=cameraList+",";
                }
                cameraList=cameraList+"("+mDatas.get(i).getWifiSsid()+":"+mDatas.get(i).getVersion()+")";
            }

            // build up our email message text
            final StringBuilder body = new StringBuilder (256);
            body.append("Name: ").append(name.getText().toString()).append('\n');
            body.append("Email: ").append(address.getText().toString());
            body.append("\n\nDescription:\n").append(content.getText().toString());
            body.append("\n\n\nDevice:\n").append(Build.BRAND).append(',').append(Build.MODEL).append( ";" ).append( "Android" ).append( Build.VERSION.RELEASE);
            body.append("\n\nAppVersion:\n").append(APKVersionCodeUtils.getVerName(oThis));
            body.append("\n\nCamera:\n").append(cameraList);

            m.setBody(    body.toString() );
            // Success, a false return and every exception all reach showResult, so isSending is
            // always reset and the form can be sent again after a failure.
            try {
                if (m.send()) {
                    System.out.println("Email was sent successfully.");
                    showResult(true,"");
                } else {
                    System.out.println("Email was not sent.");
                    showResult(false,"Email was not sent!");
                }
            } catch (AddressException e) {
                L.v("AddressException:"+e);
                // The dialog shows the exception's toString as the failure message.
                showResult(false,""+e);
            }catch (MessagingException e) {
                L.v("MessagingException:"+e);
                showResult(false,""+e);
            }catch(Exception e){
                Log.e("MailApp", "Could not send email", e);
                showResult(false,""+e);
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {
            super.onProgressUpdate(progresses);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

    }



    private void check_input() {
        if(TextUtils.isEmpty(address.getText()) || !Patterns.EMAIL_ADDRESS.matcher(address.getText()).matches() ||
                content.length()<=0 || name.length()<=0 || isSending) {
            button_confirm.setBackgroundResource(R.drawable.button_feedback_bg);
            input_ok=false;
        }else {
            button_confirm.setBackgroundResource(R.drawable.button_bg_blue);
            input_ok=true;
        }
    }


    /**
     * Called from the background task, so the dialog work is posted to the UI thread. On success
     * the text says a reply will follow and confirm closes the activity; on failure msg is shown
     * and the form stays open.
     */
    public void showResult(boolean successful, String msg){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                alertView = new AlertView(
                        successful ? getString(R.string.SubmissionSuccessful ) : getString(R.string.SubmissionFailed ),
                        successful ? getString(R.string.replyWithin24BusinessHours ): msg, null,
                        new String[]{ getString(R.string.confirm ) }, null, oThis, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if(position==0){
                            alertView.dismiss();
                            if(successful){
                                finish();
                            }
                        }
                    }
                });
                alertView.show();
                // The dialog can't be cancelled, so it closes only through its button.
                alertView.setCancelable(false);

                // Re-enables the form once a result is shown; check_input decides whether the
                // button turns blue again.
                isSending=false;
                check_input();
            }
        });
    }

    /**
     * Builds the dialog once and reuses it on later calls; unlike the result dialog, this one can
     * be cancelled.
     */
    public void showDeviceError(){
        if(alertViewError == null) {
            alertViewError = new AlertView(
                    null,
                    getString(R.string.Download_failed), null,
                    new String[]{getString(R.string.confirm)}, null, getBaseContext(), AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position == 0) {
                        alertViewError.dismiss();
                    }
                }
            });
        }
        alertViewError.show();
        alertViewError.setCancelable(true);
    }


    public void sendTextMail() {

        Properties props = new Properties();
        Session session = Session.getDefaultInstance(props, null);
        try {
            Message msg = new MimeMessage(session);
            msg.setFrom(new InternetAddress("admin@example.com"));
            msg.addRecipient(Message.RecipientType.TO,new InternetAddress("user@example.com"));
            msg.setSubject("Your Example.com account has been activated");
            msg.setText("...");
            Transport.send(msg);
        } catch (AddressException e) {
            L.v("AddressException");
        } catch (MessagingException e) {
            L.v("MessagingException");
        }

    }

    /**
     * Restores the DeviceBean list saved under the "cameraList" store and the "javaBean" key,
     * replacing the contents of mDatas. SendTask calls it before building the camera list.
     */
    public void loadData() {
        listDataSave = new ListDataSave(getBaseContext(),"cameraList");
        // getDataList is called here only to log the number of stored entries.
        Log.v("initData","key=————————"+listDataSave.getDataList("javaBean").size());
        ArrayList<DeviceBean> dataList = (ArrayList<DeviceBean>)listDataSave.getObjectList("javaBean",DeviceBean.class);
        if(mDatas == null){
            mDatas = new ArrayList<>();
        }else{
            mDatas.clear();
        }
        mDatas.addAll(dataList);
    }
}
