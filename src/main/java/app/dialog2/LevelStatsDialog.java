/*
 * Shows level statistics, a release note and a three-way radio choice for what to do next, with
 * continue and exit buttons. newInstance copies ResultData fields into the arguments.
 * onCreateDialog rebuilds stats from them and inflates the layout, and onActivityCreated binds the
 * views, calls showCounts and preselects an enabled choice. Between onCreate and onDestroy the
 * fragment is registered on the default EventBus, and each CountsEvent redraws the counts through
 * showCounts on the main thread. NextActionClickListener reads the radio buttons when a button is
 * pressed.
 */
package app.dialog2;

import com.jalvono.ftdunlim.R;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import com.jalvono.ftdunlim.GameApplication;
import com.jalvono.ftdunlim.GameController;
import com.jalvono.ftdunlim.template.DataProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import payloads.ResultData;
import ads.manager.DialogCancelListener;
import payloads.LevelCounts;

public final class LevelStatsDialog extends AppCompatDialogFragment {
    public boolean commitNow;
    public GameController gameComponent;
    /**
     * Cast from the context in onAttach; NextActionClickListener does nothing beyond dismissing
     * when it is null.
     */
    public DialogHost host;
    /**
     * Rebuilt in onCreateDialog; read by onActivityCreated and by showCounts for the error text.
     */
    public ResultData stats;
    public RadioGroup choiceGroup;
    public RadioButton firstChoice;
    public RadioButton secondChoice;
    public RadioButton thirdChoice;
    public View rootView;
    public TextView freeLevelsText;
    public TextView lockedLevelsText;
    public TextView skippedText;
    public TextView replayableText;
    public TextView headerText;

    /**
     * The error and release date strings may be null; the dialog treats null as no error and as no
     * known date.
     */
    public static LevelStatsDialog newInstance(ResultData resultData, boolean commitNow) {
        LevelStatsDialog dialogFragment = new LevelStatsDialog();
        dialogFragment.commitNow = commitNow;
        Bundle bundle = new Bundle();
        bundle.putInt("freeLevelsCount", resultData.freeLevelsCount);
        bundle.putInt("lockedLevelsCount", resultData.lockedLevelsCount);
        bundle.putInt("accessesCount", resultData.accessesCount);
        bundle.putInt("skippedCount", resultData.skippedCount);
        bundle.putInt("replayableCount", resultData.replayableCount);
        bundle.putString("error", resultData.error);
        bundle.putString("releaseDate", resultData.releaseDate);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    /**
     * Resolves the GameController lazily from the context and returns null if that fails.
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

    /**
     * Requires a non-null GameController, whose gameState is cast to GameApplication.
     */
    public final GameApplication getUiComponent() {
        return (GameApplication) getGameComponent().gameState;
    }

    /**
     * Called from onActivityCreated and again for each CountsEvent, so it must cope with views
     * that an earlier call already removed. For premium users the free and locked counts are
     * summed, so 4 free and 6 locked show "10", and lockedLevelsText is left untouched.
     */
    public final void showCounts(int freeCount, int lockedCount, int accessCount, int skippedCount, int replayableCount) {
        getGameComponent();
        boolean nboPurchased = GameController.isNboPurchased();
        if (nboPurchased) {
            headerText.setText(getUiComponent().stringProvider.getString(Integer.valueOf(R.string.choose_next_header_premium)));
            freeLevelsText.setText("" + (freeCount + lockedCount));
            // premium users have no locked levels, so that row is removed
            View locked = rootView.findViewById(R.id.next_locked_row);
            // The row is gone after the first removal, so this null check makes later calls skip
            // it.
            if (locked != null) {
                ((ViewGroup) locked.getParent()).removeView(locked);
            }
        } else {
            headerText.setText(getUiComponent().stringProvider.getString(Integer.valueOf(R.string.choose_next_header_free)));
            freeLevelsText.setText("" + freeCount);
            lockedLevelsText.setText(lockedCount + "/" + accessCount);
        }
        skippedText.setText("" + skippedCount);
        replayableText.setText("" + replayableCount);
        // Shows the error when one is set. With no error, the info text is removed if getIdSetCopy
        // returns true and otherwise shows the offline string. Once removed, findViewById returns
        // null and later calls skip this block.
        TextView infoText = (TextView) rootView.findViewById(R.id.next_info);
        if (infoText != null) {
            String error = stats.error;
            if (error == null) {
                if (getGameComponent().getIdSetCopy()) {
                    ((ViewGroup) infoText.getParent()).removeView(infoText);
                    return;
                }
                infoText.setText(getUiComponent().stringProvider.getString(Integer.valueOf(R.string.choose_next_offline)));
                return;
            }
            infoText.setText(error);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // rootView comes from onCreateDialog, which runs before this method.
        freeLevelsText = (TextView) rootView.findViewById(R.id.next_free_count);
        lockedLevelsText = (TextView) rootView.findViewById(R.id.next_locked_count);
        skippedText = (TextView) rootView.findViewById(R.id.next_skipped_count);
        replayableText = (TextView) rootView.findViewById(R.id.next_replay_count);
        headerText = (TextView) rootView.findViewById(R.id.next_header);
        ResultData resultData = stats;
        showCounts(
                resultData.freeLevelsCount,
                resultData.lockedLevelsCount,
                resultData.accessesCount,
                resultData.skippedCount,
                resultData.replayableCount
        );
        TextView releaseTimeText = (TextView) rootView.findViewById(R.id.next_release);
        // A null release date shows a generic message; otherwise the date is formatted into a
        // string resource.
        if (stats.releaseDate == null) {
            releaseTimeText.setText(getUiComponent().stringProvider.getString(Integer.valueOf(R.string.next_levels_soon)));
        } else {
            releaseTimeText.setText(getUiComponent().getFormattedString(Integer.valueOf(R.string.choose_next_release_date), stats.releaseDate));
        }
        choiceGroup = (RadioGroup) rootView.findViewById(R.id.next_choice_group);
        firstChoice = (RadioButton) rootView.findViewById(R.id.next_choice_continue);
        secondChoice = (RadioButton) rootView.findViewById(R.id.next_choice_replay);
        thirdChoice = (RadioButton) rootView.findViewById(R.id.next_choice_more_games);
        getGameComponent();
        // Premium users lose the third option.
        if (GameController.isNboPurchased()) {
            choiceGroup.removeView(thirdChoice);
        }
        // Preselection falls back in order. With 0 free, locked and skipped levels, the first
        // option is disabled and the second is chosen. If replayableCount is also 0, the second
        // option is disabled too and the third is chosen, so all counts at 0 end with the third
        // option checked.
        int checkedId = firstChoice.getId();
        if (stats.freeLevelsCount + stats.lockedLevelsCount + stats.skippedCount == 0) {
            firstChoice.setEnabled(false);
            checkedId = secondChoice.getId();
        }
        if (stats.replayableCount == 0) {
            secondChoice.setEnabled(false);
            if (checkedId == secondChoice.getId()) {
                checkedId = thirdChoice.getId();
            }
        }
        choiceGroup.check(checkedId);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A context that is not a DialogHost throws before the GameController lookup, which
            // leaves gameComponent for getGameComponent to fill.
            this.host = (DialogHost) context;
            Object data = ((DataProvider) context).getData();
            gameComponent = (GameController) data;
        } catch (ClassCastException ignored) {
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        try {
            // Any failure to register, such as an existing registration, is ignored so that the
            // dialog still opens.
            EventBus.getDefault().register(this);
        } catch (Exception ignored) {
        }
        super.onCreate(bundle);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        // Missing keys read as 0 for the counts and as null for the strings.
        int freeLevelsCount = args.getInt("freeLevelsCount");
        int lockedLevelsCount = args.getInt("lockedLevelsCount");
        int accessesCount = args.getInt("accessesCount");
        int skippedCount = args.getInt("skippedCount");
        int replayableCount = args.getInt("replayableCount");
        String error = args.getString("error");
        String releaseDate = args.getString("releaseDate");

        LevelCounts counts = new LevelCounts(freeLevelsCount, lockedLevelsCount, accessesCount, skippedCount, replayableCount);
        // stats must exist before onActivityCreated runs and before any CountsEvent reaches
        // showCounts.
        stats = new ResultData(counts, error, releaseDate);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_choose_next, null);
        AlertDialog.Builder viewBuilder = builder.setView(rootView);

        AlertDialog.Builder titledBuilder = viewBuilder.setTitle(getUiComponent().stringProvider.getString(Integer.valueOf(R.string.choose_next_action)));
        // The positive button gets action 1 and the negative button gets action 0;
        // NextActionClickListener routes on that value.
        titledBuilder.setPositiveButton(getUiComponent().stringProvider.getString(Integer.valueOf(R.string.dialog_continue)), new NextActionClickListener(this, 1));
        titledBuilder.setNegativeButton(((GameApplication) getGameComponent().gameState).stringProvider.getString(Integer.valueOf(R.string.action_exit)), new NextActionClickListener(this, 0));

        return builder.create();
    }

    @Override
    public final void onDestroy() {
        try {
            // Unregistering stops CountsEvent delivery once the fragment is destroyed; any failure
            // is ignored.
            EventBus.getDefault().unregister(this);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CountsEvent countsEvent) {
        try {
            // Events are applied only while the fragment is added and not detached, hidden or
            // being removed; any Throwable from redrawing is swallowed.
            if (isAdded() && !isDetached() && !isHidden() && !isRemoving()) {
                LevelCounts counts = countsEvent.counts;
                showCounts(counts.freeLevelsCount, counts.lockedLevelsCount, counts.accessesCount, counts.skippedCount, counts.replayableCount);
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Set on each resume: touches outside the dialog do not close it, and a cancel goes to
        // DialogCancelListener with code 3.
        Dialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogCancelListener(this, 3));
        }
    }

    @Override
    public final void show(FragmentManager fragmentManager, String str) {
        // The passed tag is ignored, and both paths use the fixed tag. With commitNow, the add is
        // committed even after state was saved.
        if (this.commitNow) {
            fragmentManager.beginTransaction().add(this, "CNADF").commitAllowingStateLoss();
            return;
        }
        super.show(fragmentManager, "CNADF");
    }
}
