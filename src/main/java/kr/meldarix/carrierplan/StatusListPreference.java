/*
 * A ListPreference whose choice dialog shows some entries greyed out and not selectable. Entries
 * are blocked by value, through setDisabled.
 */
package kr.meldarix.carrierplan;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class StatusListPreference extends ListPreference {
    /**
     * Compared with equals against entry values, not labels; null leaves every entry enabled.
     */
    private CharSequence[] mDisabled;

    /**
     * Built during construction from the entries read at that time, so entries replaced later
     * through setEntries do not reach this adapter.
     */
    private ArrayAdapter<CharSequence> mAdapter = new ArrayAdapter<CharSequence>(
            getContext(), android.R.layout.select_dialog_singlechoice,
            android.R.id.text1, getEntries()) {

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(final int position) {
            // Entry values run in parallel with the labels, so the same position identifies the
            // row's value.
            final CharSequence value = getEntryValues()[position];

            if (mDisabled != null) {
                for (int i = 0; i < mDisabled.length; i++) {
                    if (value.equals(mDisabled[i])) {
                        return false;
                    }
                }
            }

            return true;
        }

        @Override
        public View getView(final int position, final View convertView,
                final ViewGroup parent) {
            final View view = super.getView(position, convertView, parent);

            // Disabling the row view makes blocked entries look disabled as well as reject taps.
            view.setEnabled(isEnabled(position));

            return view;
        }

    };

    public StatusListPreference(final Context context) {
        super(context);
    }

    public StatusListPreference(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisabled(final CharSequence[] disabled) {
        mDisabled = disabled;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // The custom adapter is set first; the superclass call still runs to add the single-choice
        // click handling and the current selection.
        builder.setAdapter(mAdapter, null);

        super.onPrepareDialogBuilder(builder);
    }
}
