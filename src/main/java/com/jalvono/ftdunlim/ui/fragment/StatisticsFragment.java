/*
 * Fills the statistics screen with counts and play times each time the fragment resumes.
 * manageProgress reads the counters from the game with the argument true. It reads the play time
 * and two more values through the p store of the game's l field Z, each with a default of zero.
 * Times are formatted with HintRecoveryDialogFragment.secToHumanTime.
 */
package com.jalvono.ftdunlim.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import c.l.a.b.g.b_2;
import c.l.c.Na;
import c.l.c.k;
import c.l.c.t;

import com.gia.iloveftd.R;
import com.jalvono.ftdunlim.MainActivity;
import com.jalvono.ftdunlim.template.BaseGameFragment;
import com.jalvono.ftdunlim.ui.dialog.HintRecoveryDialogFragment;

/**
 * Fragment showing the game statistics.
 * Use the {@link StatisticsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StatisticsFragment extends BaseGameFragment<k, MainActivity> {
    public static final boolean TRACE_EVENTS = false;

    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";

    public String mParam1;
    public String mParam2;

    public StatisticsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment StatisticsFragment.
     */
    public static StatisticsFragment newInstance(String param1, String param2) {
        StatisticsFragment fragment = new StatisticsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getMenuId() {
        return R.id.nav_statistics;
    }

    /**
     * Needs the fragment's view, since every value is written through findViewById; each counter
     * is read fresh on every call.
     */
    public void manageProgress() {
        // The numbers below are concatenated onto an empty string because TextView.setText(int)
        // would treat a bare int as a string resource id.
        int inCache = getGame().f(true);
        ((TextView) findViewById(R.id.downloaded_count_text)).setText("" + getGame().c(true));

        ((TextView) findViewById(R.id.cached_count_text)).setText("" + inCache);

        ((TextView) findViewById(R.id.finished_count_text)).setText("" + getGame().e(true));
        ((TextView) findViewById(R.id.skipped_count_text)).setText("" + getGame().g(true));
        ((TextView) findViewById(R.id.wont_play_count_text)).setText("" + getGame().h(true));

        Na s = ((t) getGame().l).Z;

        // Read through s.p using s.a, with 0L when nothing is stored; it is handled as
        // milliseconds below.
        long timePlayMs = ((b_2) s.p).a(s.a, 0L);

        ((TextView) findViewById(R.id.time_play_count_text)).setText(
                HintRecoveryDialogFragment.secToHumanTime(
                        (int) (timePlayMs / 1000),
                        getGame(),
                        true
                )
        );

        ((TextView) findViewById(R.id.diff_found_count_text)).setText("" + s.b());

        ((TextView) findViewById(R.id.miss_did_count_text)).setText("" + ((b_2) s.p).a(s.e, 0));
        ((TextView) findViewById(R.id.hints_used_count_text)).setText("" + ((b_2) s.p).a(s.b, 0));

        // Whole seconds divided by s.b(), with the divisor floored at 1 so a zero count shows the
        // total instead of dividing by zero. For example, 125999 ms gives 125 s, and with s.b() of
        // 10 the float 12.5 truncates to 12.
        int avgPerLevel =
                (int) (
                        ((float) (timePlayMs / 1000)) / Math.max(1, s.b())
                )
                ;
        ((TextView) findViewById(R.id.avg_time_per_diff_count_text)).setText(
                HintRecoveryDialogFragment.secToHumanTime(
                        avgPerLevel,
                        getGame(),
                        true
                )
        );
    }


    @Override
    public void updateUiDueToPurchases() {

    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_statistics, container, false);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on each resume, after the view exists, which findViewById needs, so the numbers
        // refresh whenever the screen comes back.
        manageProgress();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
