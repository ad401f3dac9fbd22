package com.valterix.camera.album.app.album;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDialog;

import com.valterix.camera.R;
import com.valterix.camera.album.AlbumFolder;
import com.valterix.camera.album.api.widget.Widget;
import com.valterix.camera.album.impl.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the album folders with their file counts. A tap closes the dialog and reports the
 * folder's position in the list it was built with.
 */
public class FolderDialog extends AppCompatDialog {

    public FolderDialog(Context context, Widget widget, List<AlbumFolder> albumFolders, final OnItemClickListener itemClickListener) {
        super(context);
        setContentView(R.layout.album_dialog_folder);
        List<String> names = new ArrayList<>();
        // Before the first read there is no folder list yet.
        if (albumFolders != null) {
            for (AlbumFolder albumFolder : albumFolders) {
                names.add(albumFolder.getName() + " (" + albumFolder.getAlbumFiles().size() + ")");
            }
        }
        ListView listView = findViewById(R.id.album_folder_list);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                itemClickListener.onItemClick(view, position);
            }
        });
    }
}
