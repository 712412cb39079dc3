/*
 * Fills the statistics screen each time it resumes, so the figures reflect play since it was last
 * shown. Level counts come from GameController and LevelsStatusSTO. Total time, misses and hints
 * are read from the session stats preferences, and time values are formatted by
 * RecoveryTimeDialog.formatDuration.
 */
package v6;

import prefs.PrefsStore;

import store.AppHolder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvono.ftdunlim.GameApplication;
import com.jalvono.ftdunlim.GameSessionStats;
import com.jalvono.ftdunlim.GameController;
import com.jalvono.ftdunlim.MainActivity;
import com.jalvono.ftdunlim.R;
import com.jalvono.ftdunlim.storage.sto.LevelsStatusSTO;
import com.jalvono.ftdunlim.template.BaseTemplateFragment;

import app.dialog2.RecoveryTimeDialog;

public class StatsFragment extends BaseTemplateFragment<GameController, MainActivity> {
	@Override
	public int getState() {
		return R.id.screen_stats;
	}

	@Override
	public void run() {
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_stats, container, false);
    }	
    
	@Override
    public void onResume() {
        super.onResume();
        int donelvls = 0;
        int untouchedlvls = 0;
        this.getData();
        // The played count is shown as in progress and the available count as the total.
        donelvls = GameController.getPlayedCount(true);
        untouchedlvls = this.getData().getAvailableLevelsCount(true);
        ((TextView)this.findView(R.id.statsTotalLevels)).setText(untouchedlvls+"");
        ((TextView)this.findView(R.id.statsInProgressLevels)).setText(donelvls+"");
        ((TextView)this.findView(R.id.statsInFinishedLevels)).setText(
        		""+(((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).getFinishedCount(true)));
        ((TextView)this.findView(R.id.statsInSkippedLevels)).setText(
        		""+(((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).getSkippedCount(true)));
        ((TextView)this.findView(R.id.statsInWontPlayLevels)).setText(
        		""+(((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).getWontPlayCount(true)));
        
        GameSessionStats mm = ((GameApplication)this.getData().gameState).sessionStats;       
        // Missing keys read as 0, so a fresh install shows zero time.
        long secTicks = mm.storage.preferences.getLong("stat_all_sec_ticks", 0L);
                
        // The stored tick count is narrowed to int before formatting.
        String time2 = RecoveryTimeDialog.formatDuration((int)(secTicks),this.getData(),true);
        
        ((TextView)this.findView(R.id.statsAllTimeTv)).setText(time2);
        ((TextView)this.findView(R.id.statsAllDifsFoundTv)).setText(mm.getDiffsFoundAll()+"");
        ((TextView)this.findView(R.id.statsAllMissTv)).setText(mm.storage.preferences.getInt("stat_all_miss_done", 0)+"");
        ((TextView)this.findView(R.id.statsAllHintsTv)).setText(mm.storage.preferences.getInt("stat_all_hints_used", 0)+"");
        // Average time per difference found. The divisor is at least 1, so with no finds the total
        // time is shown. Example: 600 ticks over 40 finds gives 15.0; the int cast below drops any
        // fraction, so 15.75 would become 15.
        float timePerDiff = (float) secTicks/Math.max(1, mm.getDiffsFoundAll());
        String time3 = RecoveryTimeDialog.formatDuration((int)(timePerDiff),this.getData(),true);
        ((TextView)this.findView(R.id.statsAllTimePerDiffTv)).setText(time3);
    }	
}
