package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import ads.manager.DialogCancelListener;

import com.jalvono.ftdunlim.DialogClickHandler;
import com.jalvono.ftdunlim.GameApplication;
import com.jalvono.ftdunlim.GameController;
import com.jalvono.ftdunlim.R;
import com.jalvono.ftdunlim.template.DataProvider;

import payloads.AccessInfo;
import payloads.LevelCounts;

/**
 * Dialog for a locked level when no other level can be played (request 22): get access to the
 * locked levels, or play a skipped level. Like LevelLockedDialog, the counts come back from the
 * fragment arguments; the remembered choice lives in the statics: defaultChoice 3 makes the game
 * play a skipped level without asking, lastChoice preselects the option.
 */
public final class AccessDialog extends AppCompatDialogFragment {
    public static int lastChoice;
    public static int defaultChoice;
    // how often the dialog was opened and closed since the home screen last reset them
    public static int openCount;
    public static int closeCount;
    public DialogHost listener;
    public boolean commitNow;
    public GameController gameComponent;
    public AccessInfo info;
    public View rootView;
    public RadioGroup choiceGroup;
    public RadioButton accessChoice;
    public RadioButton skippedChoice;
    public CheckBox rememberCheckBox;

    public static AccessDialog newInstance(AccessInfo accessInfo, boolean commitNow) {
        AccessDialog dialog = new AccessDialog();
        dialog.commitNow = commitNow;
        Bundle args = new Bundle();
        args.putInt("lockedLevelId", accessInfo.lockedLevelId);
        args.putInt("resolution", accessInfo.resolution);
        args.putInt("freeLevelsCount", accessInfo.freeLevelsCount);
        args.putInt("lockedLevelsCount", accessInfo.lockedLevelsCount);
        args.putInt("accessesCount", accessInfo.accessesCount);
        args.putInt("skippedCount", accessInfo.skippedCount);
        args.putInt("replayableCount", accessInfo.replayableCount);
        args.putBoolean("isForDownload", accessInfo.isForDownload);
        args.putBoolean("wasChosenButOffline", accessInfo.wasChosenButOffline);
        dialog.setArguments(args);
        return dialog;
    }

    public final GameController getGameComponent() {
        if (gameComponent == null) {
            Context context = getContext();
            if (context != null) {
                try {
                    gameComponent = (GameController) ((DataProvider) context).getData();
                } catch (Exception ignored) {
                }
            }
        }
        return gameComponent;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.listener = (DialogHost) context;
            gameComponent = (GameController) ((DataProvider) context).getData();
        } catch (ClassCastException ignored) {
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        openCount++;
        Bundle args = getArguments();
        LevelCounts counts = new LevelCounts(args.getInt("freeLevelsCount"), args.getInt("lockedLevelsCount"),
                args.getInt("accessesCount"), args.getInt("skippedCount"), args.getInt("replayableCount"));
        AccessInfo accessInfo = new AccessInfo(args.getInt("lockedLevelId"), args.getInt("resolution"), args.getBoolean("wasChosenButOffline"), counts);
        accessInfo.isForDownload = args.getBoolean("isForDownload");
        this.info = accessInfo;

        rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_get_access, null);
        ((TextView) rootView.findViewById(R.id.access_locked_count)).setText(accessInfo.lockedLevelsCount + "/" + accessInfo.accessesCount);
        ((TextView) rootView.findViewById(R.id.access_skipped_count)).setText("" + accessInfo.skippedCount);
        choiceGroup = (RadioGroup) rootView.findViewById(R.id.access_choice_group);
        accessChoice = (RadioButton) rootView.findViewById(R.id.access_choice_get);
        skippedChoice = (RadioButton) rootView.findViewById(R.id.access_choice_skipped);
        rememberCheckBox = (CheckBox) rootView.findViewById(R.id.access_remember);
        // Without skipped levels only getting access is left.
        if (accessInfo.skippedCount == 0) {
            skippedChoice.setEnabled(false);
        }
        choiceGroup.check(lastChoice == 3 && accessInfo.skippedCount > 0 ? skippedChoice.getId() : accessChoice.getId());

        GameApplication app = (GameApplication) getGameComponent().gameState;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(rootView);
        builder.setTitle(app.stringProvider.getString(R.string.access_dialog_title));
        builder.setPositiveButton(app.stringProvider.getString(R.string.dialog_continue), new AccessDialogClickListener(this));
        builder.setNegativeButton(app.stringProvider.getString(R.string.action_exit), new DialogClickHandler(this, 2));
        return builder.create();
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        closeCount++;
        super.onDismiss(dialogInterface);
    }

    @Override
    public final void onResume() {
        super.onResume();
        Dialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            // A back-press cancel is the "exit" decision, as the negative button.
            dialog.setOnCancelListener(new DialogCancelListener(this, 4));
        }
    }

    @Override
    public final void show(FragmentManager fragmentManager, String str) {
        // Both paths use the fixed tag, as the other level dialogs do.
        if (this.commitNow) {
            fragmentManager.beginTransaction().add(this, "GADF").commitAllowingStateLoss();
            return;
        }
        super.show(fragmentManager, "GADF");
    }
}
