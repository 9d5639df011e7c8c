/*
 * Handles a carrierplan-scheme link by reading a skin description and then fetching the icon files
 * it names into the app's icon paths. onCreate finishes at once unless the launch Intent has that
 * scheme; otherwise it runs DownloadTask. The task shows a start message, then in the background
 * parses key=value lines to choose a host type and icon ids, and passes each selected icon to
 * C.download with its icon path. onPostExecute shows the finish or error text, calls
 * A.doIconReload only on success, opens MainActivity and finishes in either case.
 */
package kr.meldarix.carrierplan;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import java.util.List;

public class SkinDownloadActivity extends BaseActivity {
    private static final String SCHEME = "carrierplan";

    private TextView message = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skin_download);

        Intent intent = getIntent();
        // A missing Intent or any other scheme finishes before message is bound or the task
        // starts.
        if (intent == null || !SCHEME.equals(intent.getScheme())) {
            finish();
            return;
        }

        message = (TextView) findViewById(R.id.message);
        new DownloadTask().execute(intent);
    }

    private class DownloadTask extends AsyncTask<Intent, Void, Boolean> {
        /**
         * Codes that the description's "type" line selects; any other value ends the task with
         * false.
         */
        private final static int TYPE_BLOB = 0;
        private final static int TYPE_LINK_EXTERNAL = 1;
        private final static int TYPE_LINK_INTERNAL = 2;

        @Override
        public void onPreExecute() {
            message.setText(R.string.e_skin_download_start);
        }

        @Override
        public Boolean doInBackground(Intent... params) {
            try {
                // Blob hosting is assumed when the description has no "type" line.
                int type = TYPE_BLOB;
                String idPhone = null;
                String idMessage = null;
                String idData = null;
                String idControl = null;
                String idBill = null;
                String idTime = null;
                String idPoint = null;

                // carrierplan://ID[/slot]: the ID stands where a Uri keeps the authority.
                List<String> segments = C.split(params[0].getData().getSchemeSpecificPart().replaceAll("^/+", ""), "/");
                String id = segments.get(0);
                // Exactly two segments picks a single icon; one segment, or three or more, leaves
                // target null, so every named icon is fetched.
                String target = (segments.size() != 2 ? null : segments.get(1));

                String list = C.download(C.getSkinInformation(P.getRandom()) + id);
                for (String line : list.split("\n")) {
                    // The limit of 2 keeps later '=' in the value, so "phone=a=b" yields value
                    // "a=b"; a line with no '=' has no part[1], throws, and the task returns
                    // false.
                    String[] part = line.split("=", 2);
                    String key = part[0].trim();
                    String value = part[1].trim();
                    if (key.equals("type")) {
                        // A non-numeric value makes parseInt throw, which the catch below turns
                        // into false.
                        type = Integer.parseInt(value);
                    } else if (key.equals("phone")) {
                        idPhone = value;
                    } else if (key.equals("message")) {
                        idMessage = value;
                    } else if (key.equals("data")) {
                        idData = value;
                    } else if (key.equals("control")) {
                        idControl = value;
                    } else if (key.equals("bill")) {
                        idBill = value;
                    } else if (key.equals("time")) {
                        idTime = value;
                    } else if (key.equals("point")) {
                        idPoint = value;
                    } else if (key.equals("background")) {
                        // background is known but not applied
                    } else {
                        // Unknown keys are logged but do not stop parsing.
                        Trace.error(key + " = " + value);
                    }
                }

                String host;
                switch (type) {
                    case TYPE_BLOB: {
                        host = C.getSkinBlob(P.getRandom());
                        break;
                    }
                    case TYPE_LINK_EXTERNAL: {
                        // With an empty host, each id is passed to C.download unchanged.
                        host = "";
                        break;
                    }
                    case TYPE_LINK_INTERNAL: {
                        host = C.getSkinInternal(P.getRandom());
                        break;
                    }
                    default: {
                        // An unknown type fails before any icon call is made.
                        Trace.error("type = " + type);
                        return false;
                    }
                }

                // Each icon runs only when its id passes C.isNotEmpty and target is null or names
                // it; target "bill" runs only the bill block, and an unmatched target such as
                // "foo" fetches nothing yet still returns true.
                if (C.isNotEmpty(idPhone) &&
                        (target == null || "phone".equals(target))) {
                    C.download(host + idPhone, C.getIconPhonePath());
                }
                if (C.isNotEmpty(idMessage) &&
                        (target == null || "message".equals(target))) {
                    C.download(host + idMessage, C.getIconMessagePath());
                }
                if (C.isNotEmpty(idData) &&
                        (target == null || "data".equals(target))) {
                    C.download(host + idData, C.getIconDataPath());
                }
                if (C.isNotEmpty(idControl) &&
                        (target == null || "control".equals(target))) {
                    C.download(host + idControl, C.getIconControlPath());
                }
                if (C.isNotEmpty(idBill) &&
                        (target == null || "bill".equals(target))) {
                    C.download(host + idBill, C.getIconBillPath());
                }
                if (C.isNotEmpty(idTime) &&
                        (target == null || "time".equals(target))) {
                    C.download(host + idTime, C.getIconTimePath());
                }
                if (C.isNotEmpty(idPoint) &&
                        (target == null || "point".equals(target))) {
                    C.download(host + idPoint, C.getIconPointPath());
                }

                // Reached only when every selected call returned without throwing.
                return true;
            } catch (Exception e) {
                // Any exception, from the Uri, parsing or a download, is logged and the task
                // reports false.
                Trace.error(e);
            }

            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            message.setText(result ? R.string.e_skin_download_finish : R.string.e_skin_download_error);
            if (result) {
                // Reload runs only after a successful run, so a failed run triggers no reload.
                A.doIconReload(true);
            }

            // MainActivity opens on both success and failure, and this activity is then closed.
            startActivity(new Intent(SkinDownloadActivity.this, MainActivity.class));
            finish();
        }
    }
}
