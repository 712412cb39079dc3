/*
 * Shows a welcome dialog whose text turns a phrase into a link to the privacy URL from the game
 * data, with a single close button. onCreateDialog reads the byPlayButton argument into a
 * ProgressUpdate, inflates the layout, and sets up the link, the title and the button. onResume
 * then makes the dialog non-cancelable and reports a funnel event through the host. The
 * GameController comes from onAttach or, failing that, lazily from the context.
 */
package app.dialog2;

import com.jalvono.ftdunlim.R;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.jalvono.ftdunlim.AppConstants;
import com.jalvono.ftdunlim.DialogClickHandler;
import com.jalvono.ftdunlim.GameApplication;
import com.jalvono.ftdunlim.GameData;
import com.jalvono.ftdunlim.GameController;
import com.jalvono.ftdunlim.MainActivity;
import com.jalvono.ftdunlim.template.DataProvider;

import java.util.regex.Pattern;

import state.ProgressUpdate;

public class PrivacyPolicyDialog extends AppCompatDialogFragment {
    public View rootView;
    /**
     * Holds the byPlayButton flag from the arguments and is rebuilt on each onCreateDialog.
     */
    public ProgressUpdate settings;
    public DialogHost callback;
    public GameController gameComponent;

    /**
     * Returns null when the context is missing, is not a DataProvider, or holds no GameController.
     */
    public final GameController getGameComponent() {
        if (this.gameComponent == null) {
            Context context = getContext();
            if (context != null) {
                try {
                    Object app = ((DataProvider) context).getData();
                    this.gameComponent = (GameController) app;
                } catch (Exception ignored) {
                }
            }
        }
        return this.gameComponent;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host is not a DialogHost, the cast throws first and gameComponent is
            // left for getGameComponent to fill.
            this.callback = (DialogHost) context;
            Object data = ((DataProvider) context).getData();
            this.gameComponent = (GameController) data;
        } catch (ClassCastException ignored) {
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        getArguments().getBoolean("isNboUser", false);
        // A missing argument reads as false.
        boolean byPlayButton = getArguments().getBoolean("byPlayButton");
        ProgressUpdate settings = new ProgressUpdate();
        settings.byPlayButton = byPlayButton;
        this.settings = settings;
        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = this.rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_welcome, null);
        // Any exception while building the text or link is ignored, so the dialog still opens,
        // possibly without the text or the link.
        try {
            TextView textView = (TextView) view.findViewById(R.id.welcome_text);
            String spanString = getString(R.string.collected_information_link);
            textView.setText(getString(R.string.collected_information, spanString));
            // The link phrase itself is compiled as a regular expression, so each match of it in
            // the shown text becomes a link.
            Pattern pattern = Pattern.compile(spanString);
            GameApplication app = (GameApplication) getGameComponent().gameState;
            String privacyUrl = ((GameData) app.activeGameConfig.getGameData()).getPrivacyUrl();
            // Linkify builds each link from the scheme plus the transformed match.
            // AlwaysMatchFilter keeps every match and EmptyUrlTransformFilter turns each one into
            // an empty string, so every link points exactly at privacyUrl.
            Linkify.addLinks(textView, pattern, privacyUrl,
                    new AlwaysMatchFilter(),
                    new EmptyUrlTransformFilter());
        } catch (Exception e) {
        }
        AlertDialog.Builder viewBuilder = builder.setView(this.rootView);
        GameApplication app2 = (GameApplication) getGameComponent().gameState;
        AlertDialog.Builder titledBuilder = viewBuilder.setTitle(app2.stringProvider.getString(Integer.valueOf(R.string.hello_and_welcome)));
        GameApplication app3 = (GameApplication) getGameComponent().gameState;
        // The close button uses DialogClickHandler with code 4.
        titledBuilder.setPositiveButton(app3.stringProvider.getString(Integer.valueOf(R.string.dialog_close)), new DialogClickHandler(this, 4));
        return builder.create();
    }

    @Override
    public final void onResume() {
        super.onResume();
        Dialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            // Neither outside touches nor the back key close the dialog; only its button does.
            dialog.setCancelable(false);
            DialogHost callback2 = this.callback;
            if (callback2 != null) {
                MainActivity activity = (MainActivity) callback2;
                // Sent on every resume while the dialog exists and the host is set, so returning
                // to the screen sends it again.
                activity.sendFunnelWithMap(AppConstants.PRIVACY_DIALOG_FUNNEL, null);
            }
        }
    }
}
