/*
 * Lets the user write a public report about one antiquity and attach device pictures. onCreate
 * fills the header from the extras and wires three buttons: back, choose pictures and send.
 * Choosing opens the picture page for a result, and onActivityResult then replaces both picture
 * lists and the summary text. Send rejects blank text and hands the call to SendTask, which shows
 * progress and closes this screen on success.
 */
package com.LormeVio.cultural.Antiquities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.LormeVio.cultural.R;

import java.util.ArrayList;


/**
 * Public notification about one antiquity (extras caseid, assetsClassifyName, caseName): a text and
 * the pictures chosen in PicturePageRecycleView. Sent with setAntiquitiesNotification (caseid,
 * content, pictures = the chosen picture names joined by ",") to the second namespace over the
 * second HTTPS transport.
 */
public class AntiquitiesPeopleNotification extends Activity {
    /**
     * onActivityResult matches this request code to tell the picture page's result apart from any
     * other.
     */
    static final int REQUEST_PICTURES = 1;
    private String caseid, caseName, assetsClassifyName;
    private EditText et_content;
    private TextView tv_pictures;
    /**
     * The names are what gets sent. The uris go back to the picture page so it can pre-check rows.
     * Both lists come from the same result, so they keep the same order and length.
     */
    private ArrayList<String> pictureNames = new ArrayList<>();
    private ArrayList<String> pictureUris = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.antiquities_people_notification);

        Bundle bundle = getIntent().getExtras();
        caseid = bundle.getString("caseid");
        caseName = bundle.getString("caseName");
        assetsClassifyName = bundle.getString("assetsClassifyName");

        ((TextView) findViewById(R.id.pn_title)).setText(caseName);
        ((TextView) findViewById(R.id.pn_type)).setText(assetsClassifyName);
        et_content = (EditText) findViewById(R.id.pn_content);
        tv_pictures = (TextView) findViewById(R.id.pn_pictures);

        ((Button) findViewById(R.id.pn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The picture page gets the current choice so that it opens with those boxes checked.
        ((Button) findViewById(R.id.pn_choose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AntiquitiesPeopleNotification.this, PicturePageRecycleView.class);
                intent.putStringArrayListExtra("pictureUris", pictureUris);
                startActivityForResult(intent, REQUEST_PICTURES);
            }
        });
        ((Button) findViewById(R.id.pn_send)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_content.getText().toString().trim();
                // The text is trimmed first, so input of only spaces counts as empty and nothing
                // is sent.
                if (content.equals("")) {
                    Toast.makeText(AntiquitiesPeopleNotification.this, "請輸入通報內容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The params are name/value pairs. With no pictures chosen, join gives an empty
                // string, so pictures is sent empty. Example: a.jpg and b.jpg become
                // "a.jpg,b.jpg".
                new AntiquitiesQuestionAndSuggest.SendTask(AntiquitiesPeopleNotification.this,
                        R.string.setAntiquitiesNotification, "通報已送出，感謝您的協助")
                        .execute("caseid", caseid, "content", content, "pictures", TextUtils.join(",", pictureNames));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data replaces the choice. A cancelled page, such as one
        // where the permission was denied, leaves the earlier choice in place.
        if (requestCode == REQUEST_PICTURES && resultCode == RESULT_OK && data != null) {
            pictureNames = data.getStringArrayListExtra("pictureNames");
            pictureUris = data.getStringArrayListExtra("pictureUris");
            // Example: two chosen pictures a.jpg and b.jpg show the count 2 followed by
            // "a.jpg、b.jpg".
            tv_pictures.setText(String.format("已選擇 %d 張照片 %s", pictureNames.size(), TextUtils.join("、", pictureNames)));
        }
    }
}
