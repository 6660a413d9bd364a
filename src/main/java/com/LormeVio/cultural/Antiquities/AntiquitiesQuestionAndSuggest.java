/*
 * Collects a question or suggestion about one antiquity and sends it over SOAP. onCreate shows the
 * case name and class, a back button that only closes, and a send button that rejects blank text
 * before starting SendTask. SendTask is shared with the people-notification screen. It takes the
 * calling screen, the string resource of the web method and the thanks text, and shows a progress
 * dialog from its constructor. It then makes the call on a background thread and, on success,
 * shows the thanks and finishes the calling screen.
 */
package com.LormeVio.cultural.Antiquities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.LormeVio.cultural.CulturalModel.LoadCAs;
import com.LormeVio.cultural.CulturalModel.UserDataSetting;
import com.LormeVio.cultural.R;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

/**
 * Question or suggestion about one antiquity (extras caseid, assetsClassifyName, caseName). The
 * text is sent with setAntiquitiesQuestion (caseid, content) to the second namespace over the
 * second HTTPS transport, like the recommend call of AntiquitiesDetailPage.
 */
public class AntiquitiesQuestionAndSuggest extends Activity {
    /**
     * caseName and assetsClassifyName are only displayed; caseid is the only one of the three that
     * is sent.
     */
    private String caseid, caseName, assetsClassifyName;
    private EditText et_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.antiquities_question_and_suggest);

        Bundle bundle = getIntent().getExtras();
        caseid = bundle.getString("caseid");
        caseName = bundle.getString("caseName");
        assetsClassifyName = bundle.getString("assetsClassifyName");

        ((TextView) findViewById(R.id.aq_title)).setText(caseName);
        ((TextView) findViewById(R.id.aq_type)).setText(assetsClassifyName);
        et_content = (EditText) findViewById(R.id.aq_content);

        ((Button) findViewById(R.id.aq_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((Button) findViewById(R.id.aq_send)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_content.getText().toString().trim();
                // Blank or spaces-only input only shows a toast and returns.
                if (content.equals("")) {
                    Toast.makeText(AntiquitiesQuestionAndSuggest.this, "請輸入問題或建議", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each tap starts a new task. The progress dialog opened in the constructor covers
                // the screen while the task runs.
                new SendTask(AntiquitiesQuestionAndSuggest.this, R.string.setAntiquitiesQuestion, "已送出，感謝您的意見")
                        .execute("caseid", caseid, "content", content);
            }
        });
    }

    /**
     * Sends one report to the second namespace over the second HTTPS transport; params are
     * property name and value pairs. "OK!!" on any reply but "HasError" (then a thanks toast and
     * the screen closes), "Error" otherwise. AntiquitiesPeopleNotification sends with it too.
     */
    static class SendTask extends AsyncTask<String, Void, String> {
        /**
         * The screen that started the send. Its resources build the request, and it is finished on
         * success.
         */
        private final Activity activity;
        /**
         * A string resource id that holds the web method name, not the name itself.
         */
        private final int method;
        private final String thanks;
        private final Dialog progressDialog;

        SendTask(Activity activity, int method, String thanks) {
            this.activity = activity;
            this.method = method;
            this.thanks = thanks;
            // Shown at construction on the UI thread, before execute. onPostExecute dismisses it
            // whether or not the send worked.
            progressDialog = ProgressDialog.show(activity, "傳送中", "請稍後...");
        }

        @Override
        protected String doInBackground(String... params) {
            // The SOAP action is the namespace and the method name joined with no separator.
            String SOAP_ACTION = activity.getString(R.string.WebNAMESPACE2) + activity.getString(method);
            SoapObject so = new SoapObject(activity.getString(R.string.WebNAMESPACE2), activity.getString(method));
            // Reads params two at a time, and i + 1 < params.length drops a trailing name that has
            // no value. Example: four params give two properties, caseid and content.
            for (int i = 0; i + 1 < params.length; i += 2) {
                PropertyInfo pi = new PropertyInfo();
                pi.setName(params[i]);
                pi.setValue(params[i + 1]);
                so.addProperty(pi);
            }

            try {
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(so);
                // The shared LoadCAs is created the first time any sender needs it and is reused
                // by later calls.
                if (UserDataSetting.mLoadCAs == null) {
                    UserDataSetting.mLoadCAs = new LoadCAs(activity);
                }
                // The second transport, paired with the second namespace used for the request
                // above.
                HttpsTransportSE androidHttpTransport = UserDataSetting.mLoadCAs.setHttpsTransportSE2();
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object response = envelope.getResponse();
                // Only the exact reply "HasError" counts as a server-side failure; any other reply
                // text is success.
                if (response.toString().equals("HasError")) {
                    return "Error";
                } else {
                    return "OK!!";
                }
            } catch (Exception e) {
                // Any failure, whether network or parsing, ends as "Error", so onPostExecute shows
                // the failure toast.
                System.out.println("SendTask Exception " + e.toString());
                return "Error";
            }
        }

        @Override
        protected void onPostExecute(String ret) {
            progressDialog.dismiss();
            // On failure the screen stays open with the text still in place, so the user can send
            // again.
            if (ret.equals("OK!!")) {
                Toast.makeText(activity, thanks, Toast.LENGTH_LONG).show();
                activity.finish();
            } else {
                Toast.makeText(activity, "送出失敗，請檢察網路或稍後在試", Toast.LENGTH_LONG).show();
            }
        }
    }
}
