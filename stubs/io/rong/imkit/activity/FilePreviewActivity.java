// Stand-in for the IM kit (RongCloud IMKit): the file page of a file message. It shows the file's
// name and size; its button downloads the file through the IM client and then opens it with the
// app that views that type.
package io.rong.imkit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

public class FilePreviewActivity extends Activity {
    private FileMessage fileMessage;
    private Message message;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_ac_file_preview);
        fileMessage = getIntent().getParcelableExtra("FileMessage");
        message = getIntent().getParcelableExtra("Message");
        ((TextView) findViewById(R.id.rc_file_name)).setText(fileMessage.getName());
        ((TextView) findViewById(R.id.rc_file_size)).setText(Formatter.formatFileSize(this, fileMessage.getSize()));
        button = findViewById(R.id.rc_btn_download);
        button.setText(fileMessage.getLocalPath() != null ? R.string.rc_ac_file_preview_open : R.string.rc_ac_file_preview_download);
        button.setOnClickListener(v -> {
            if (fileMessage.getLocalPath() != null) {
                open();
            } else {
                download();
            }
        });
    }

    private void download() {
        if (message == null || !(message.getContent() instanceof FileMessage)) {
            message = Message.obtain(null, null, fileMessage);
        }
        RongIMClient.getInstance().downloadMediaMessage(message, new IRongCallback.IDownloadMediaMessageCallback() {
            @Override
            public void onSuccess(Message downloaded) {
                fileMessage = (FileMessage) downloaded.getContent();
                button.setText(R.string.rc_ac_file_preview_open);
            }

            // In this stub the download progress is dropped and the button keeps its label until
            // success or error, while the kit's own file page shows the download's progress as it
            // runs.
            @Override
            public void onProgress(Message m, int progress) {
            }

            @Override
            public void onError(Message m, RongIMClient.ErrorCode code) {
                button.setText(R.string.rc_ac_file_preview_download);
            }

            @Override
            public void onCanceled(Message m) {
            }
        });
    }

    private void open() {
        String ext = MimeTypeMap.getFileExtensionFromUrl(fileMessage.getName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileMessage.getLocalPath(), MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
