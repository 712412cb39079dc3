/*
 * Shows the contact-support screen. Once the activity exists, it fills the message view with the
 * first localized message, the support email from the game data and the second message, and gives
 * the close button an ActionClickListener.
 */
package v6;

import G3.ActionClickListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvono.ftdunlim.GameApplication;
import com.jalvono.ftdunlim.GameStateManager;
import com.jalvono.ftdunlim.MainActivity;
import com.jalvono.ftdunlim.R;
import com.jalvono.ftdunlim.template.BaseTemplateFragment;

public class ContactSupportFragment extends BaseTemplateFragment<GameStateManager, MainActivity> {
	@Override
	public int getState() {
		return R.id.screen_contact_support;
	}

	@Override
	public void run() {
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is available here because the fragment's view was already created in
        // onCreateView.
        TextView tv = (TextView) this.getView().findViewById(R.id.msgText);
        // Lines are the message, the email, an empty line, then the second message.
        tv.setText(
        		((GameApplication) getData().handlerHolder).stringSource.getLocalizedString(R.string.app_gr_ru_contact_support_msg) + "\n" +
        		getData().getGameData().getConcernEmail() + "\n" +
        		"\n" +
        		((GameApplication) getData().handlerHolder).stringSource.getLocalizedString(R.string.app_gr_ru_contact_support_msg2)
				);
        ((TextView) this.getView().findViewById(R.id.btnContactSupportClose)).setOnClickListener(new ActionClickListener(this, 9));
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
        // Inflated without attaching, since the container adds the view itself.
        return inflater.inflate(R.layout.fragment_contact_support, container, false);
    }


}
