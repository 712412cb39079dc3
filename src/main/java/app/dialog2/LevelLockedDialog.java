/*
 * Shows a modal dialog for a locked level, with level counts and a choice between two radio
 * options; the second option is usable only when skipped levels exist. newInstance copies
 * LevelData fields into the fragment arguments. onCreateDialog rebuilds a LevelData from those
 * arguments, inflates the layout and attaches the buttons. onActivityCreated then fills the count
 * views and preselects a choice, so it depends on rootView and levelData being set in
 * onCreateDialog. Static counters shared by all instances record how often the dialog is created
 * and dismissed.
 */
package app.dialog2;

import com.jalvono.ftdunlim.R;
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

import com.jalvono.ftdunlim.GameApplication;
import com.jalvono.ftdunlim.GameController;
import com.jalvono.ftdunlim.template.DataProvider;

import payloads.LevelData;
import ads.manager.DialogCancelListener;
import payloads.LevelCounts;

public final class LevelLockedDialog extends AppCompatDialogFragment {
    public static int lastChoice;
    // choice preselected when the dialog opens; 2 selects the second option
    public static int defaultChoice;
    // how often the dialog was opened and closed since the home screen last reset them
    public static int openCount;
    public static int closeCount;
    /**
     * Cast from the context in onAttach; stays null when the context is not a DialogHost.
     */
    public DialogHost callback;
    /**
     * Set only by newInstance and not stored in the arguments; decides how show commits the
     * fragment.
     */
    public boolean commitNow;
    public GameController gameComponent;
    public LevelData levelData;
    public RadioGroup choiceGroup;
    public RadioButton firstChoice;
    public RadioButton secondChoice;
    public CheckBox rememberCheckBox;
    public View rootView;
    public TextView freeLevelsText;
    public TextView lockedLevelsText;
    public TextView skippedText;
    public TextView replayableText;

    /**
     * Only plain values go into the Bundle, so the dialog can be rebuilt from its arguments. The
     * resolution index is stored as a pixel height: 1 becomes 720, 2 becomes 960, and 0 or any
     * other value becomes 0. onCreateDialog maps it back, so 960 returns to index 2.
     */
    public static LevelLockedDialog newInstance(LevelData levelData, boolean commitNow) {
        LevelLockedDialog dialog = new LevelLockedDialog();
        dialog.commitNow = commitNow;
        Bundle args = new Bundle();
        args.putInt("lockedLevelId", levelData.lockedLevelId);
        args.putInt("resolutionId", levelData.resolution == 0 ? 0 : (levelData.resolution == 1 ? 720 : (levelData.resolution == 2 ? 960 : 0)));
        args.putInt("freeLevelsCount", levelData.freeLevelsCount);
        args.putInt("lockedLevelsCount", levelData.lockedLevelsCount);
        args.putInt("accessesCount", levelData.accessesCount);
        args.putInt("skippedCount", levelData.skippedCount);
        args.putInt("replayableCount", levelData.replayableCount);
        args.putBoolean("isForDownload", levelData.isForDownload);
        args.putBoolean("wasChosenButOffline", levelData.wasChosenButOffline);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Fills gameComponent lazily from the context's DataProvider data. If the context is null, is
     * not a DataProvider, or holds data that is not a GameController, the field stays null and
     * null is returned.
     */
    public final GameController getGameComponent() {
        if (gameComponent == null) {
            Context context = getContext();
            if (context != null) {
                try {
                    Object app = ((DataProvider) context).getData();
                    gameComponent = (GameController) app;
                } catch (Exception ignored) {
                }
            }
        }
        return gameComponent;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // Each help view gets its own HelpClickListener, told apart by the index 0 or 1.
        rootView.findViewById(R.id.locked_help_access).setOnClickListener(new HelpClickListener(this, 0));
        rootView.findViewById(R.id.locked_help_skipped).setOnClickListener(new HelpClickListener(this, 1));
        freeLevelsText = (TextView) rootView.findViewById(R.id.locked_free_count);
        lockedLevelsText = (TextView) rootView.findViewById(R.id.locked_locked_count);
        skippedText = (TextView) rootView.findViewById(R.id.locked_skipped_count);
        replayableText = (TextView) rootView.findViewById(R.id.locked_replay_count);
        freeLevelsText.setText("" + levelData.freeLevelsCount);
        // Shows locked levels against accesses; for example, 3 locked and 5 accesses read "3/5".
        lockedLevelsText.setText(levelData.lockedLevelsCount + "/" + levelData.accessesCount);
        skippedText.setText("" + levelData.skippedCount);
        replayableText.setText("" + levelData.replayableCount);
        choiceGroup = (RadioGroup) rootView.findViewById(R.id.locked_choice_group);
        firstChoice = (RadioButton) rootView.findViewById(R.id.locked_choice_use_access);
        secondChoice = (RadioButton) rootView.findViewById(R.id.locked_choice_skipped);
        rememberCheckBox = (CheckBox) rootView.findViewById(R.id.locked_remember);
        // Without skipped levels to continue only the access is left.
        secondChoice.setEnabled(levelData.skippedCount > 0);
        // The first option is the fallback: with defaultChoice 2 but a skippedCount of 0, the
        // second option is disabled and the first stays checked.
        int checkedId = firstChoice.getId();
        if (defaultChoice == 2 && levelData.skippedCount > 0) {
            checkedId = secondChoice.getId();
        }
        choiceGroup.check(checkedId);
        // The parent call comes only after the views are filled and the choice is set.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The callback cast comes first. A host that is a DataProvider but not a
            // DialogHost leaves gameComponent null until getGameComponent fills it.
            this.callback = (DialogHost) context;
            Object data = ((DataProvider) context).getData();
            gameComponent = (GameController) data;
        } catch (ClassCastException ignored) {
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Counted on every dialog creation, including each re-creation of the same fragment.
        openCount++;
        Bundle args = getArguments();

        // These keys must match those written in newInstance; a missing key reads as 0 or false.
        int lockedLevelId = args.getInt("lockedLevelId");
        int resolutionId = args.getInt("resolutionId");
        int freeLevelsCount = args.getInt("freeLevelsCount");
        int lockedLevelsCount = args.getInt("lockedLevelsCount");
        int accessesCount = args.getInt("accessesCount");
        int skippedCount = args.getInt("skippedCount");
        int replayableCount = args.getInt("replayableCount");
        boolean isForDownload = args.getBoolean("isForDownload");
        boolean wasChosenButOffline = args.getBoolean("wasChosenButOffline");

        // map resolutionId to level resolution index
        int resIndex = resolutionId == 720 ? 1 : resolutionId == 960 ? 2 : 0;

        LevelCounts counts = new LevelCounts(freeLevelsCount, lockedLevelsCount, accessesCount, skippedCount, replayableCount);
        LevelData ld = new LevelData(lockedLevelId, resIndex, wasChosenButOffline, counts);
        // isForDownload is not a constructor argument of LevelData, so it is set after
        // construction.
        ld.isForDownload = isForDownload;
        this.levelData = ld;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // rootView is kept so that onActivityCreated can look up the views of this layout.
        rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_use_access, null);
        AlertDialog.Builder viewBuilder = builder.setView(rootView);

        // The title and both button labels need getGameComponent to return a GameController whose
        // gameState is a GameApplication.
        GameApplication app = (GameApplication) getGameComponent().gameState;
        AlertDialog.Builder titledBuilder = viewBuilder.setTitle(app.stringProvider.getString(Integer.valueOf(R.string.use_access_title)));

        GameApplication app2 = (GameApplication) getGameComponent().gameState;
        // Both buttons share AccessDialogClickListener2: the positive button gets action 1 and the
        // negative button gets action 0.
        titledBuilder.setPositiveButton(app2.stringProvider.getString(Integer.valueOf(R.string.dialog_continue)), new AccessDialogClickListener2(this, 1));

        GameApplication app3 = (GameApplication) getGameComponent().gameState;
        titledBuilder.setNegativeButton(app3.stringProvider.getString(Integer.valueOf(R.string.action_exit)), new AccessDialogClickListener2(this, 0));

        return builder.create();
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Increased on each dismissal, before the fragment's own dismissal handling runs.
        closeCount++;
        super.onDismiss(dialogInterface);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Done in onResume because the dialog exists only after onCreateDialog. Touches outside
        // the dialog do not close it, and a cancel goes to DialogCancelListener with code 10.
        Dialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogCancelListener(this, 10));
        }
    }

    @Override
    public final void show(FragmentManager fragmentManager, String str) {
        // The tag argument is ignored, and both paths use the fixed tag. With commitNow, the
        // fragment is added in a transaction that commits even after state was saved, instead of
        // through the default show.
        if (this.commitNow) {
            fragmentManager.beginTransaction().add(this, "UAWSDDF").commitAllowingStateLoss();
            return;
        }
        super.show(fragmentManager, "UAWSDDF");
    }
}
