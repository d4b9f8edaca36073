package app.earphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;

import logging.AppLog;

/**
 * 이어폰
 */
public class EarphoneReceiver extends BroadcastReceiver {

	/**
	 * Reacts to media-button key events, headset unplug and Bluetooth A2DP disconnect; every other
	 * action is ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		String intentAction = intent.getAction();
		AppLog.info5("EarphoneReceiver intentAction = "+intentAction);
		ViewerBridge iBridge = ViewerBridge.getInstance();

		if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {

            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (event == null){
				return;
			}

            int action = event.getAction();
            AppLog.info5("EarphoneReceiver action = "+action);

            switch (action) {
			case KeyEvent.ACTION_DOWN :
				AppLog.error2("EarphoneReceiver event.getKeyCode() = "+event.getKeyCode());
                if(    event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                    || event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {

                    // When the viewer can't take the key, the method returns without aborting, so
                    // other receivers still get it.
                    if(!(iBridge.canHandleMediaKey()))
                    	return;
                    iBridge.changePlayState(!ViewerBridge.isPlaying);
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY) {
                	if(!(iBridge.canHandleMediaKey()))
                    	return;
                	iBridge.changePlayState(event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY);
                } else {
                	// 그 외의 키는 처리하지 않음
                	return;
                }
				break;
			case KeyEvent.ACTION_UP :
				if(!(iBridge.canHandleMediaKey()))
					return;
				break;
			default :
				return;
			}

			// Reached only for a handled key's ACTION_DOWN and for ACTION_UP of any key while the
			// viewer can handle media keys; aborting
			// keeps lower-priority receivers of the ordered broadcast from also acting on it.
			abortBroadcast();
		}

		else if(Intent.ACTION_HEADSET_PLUG.equals(intentAction)){
			// A missing extra reads as -1 and falls to the default branch.
			int state = intent.getIntExtra("state", -1);
			AppLog.info5("EarphoneReceiver state = "+state);
			switch(state){
				case 0 : // 0: 이어폰 빠진 상태
					if(ViewerBridge.isPlaying)
						iBridge.changePlayState(false);
					break;
				default: // 그 외: 이어폰 연결 또는 알 수 없는 상태
					return;
			}
			iBridge.onAudioOutputDisconnected();
		}

		else if("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED".equals(intentAction)){
			// A missing extra reads as 0 and so is handled as a disconnect.
			int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
			AppLog.info5("EarphoneReceiver state = "+state);
			switch(state){
				case 0 : // 0: BT 블루투스 빠진 상태
					if(ViewerBridge.isPlaying)
						iBridge.changePlayState(false);
					break;
				default: // 그 외: BT 블루투스 연결 중 또는 연결된 상태
					return;
			}
			iBridge.onAudioOutputDisconnected();
		}
	}
}
