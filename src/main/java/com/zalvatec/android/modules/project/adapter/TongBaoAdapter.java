/*
 * Binds TongBaoUserBean chat messages to a list with two row types. getItemViewType picks the
 * layout from the sender, and getView fills a ViewHolder whose fields depend on that layout. A
 * voice message replaces the text with a tap target that plays the recorded file through one
 * shared MediaPlayer. playVoice stops any earlier playback before it starts, and stopVoice
 * releases the player and resets the animation. setUserList replaces the list without refreshing,
 * so the caller must call notifyDataSetChanged afterwards.
 */
package com.zalvatec.android.modules.project.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvatec.android.R;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.common.widget.CacheImageView;
import com.zalvatec.android.modules.project.entity.TongBaoUserBean;
import com.zalvatec.android.modules.project.util.SmileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通宝聊天列表：自己的消息在右(tongbao_my_list_item)，客服的消息在左(tongbao_otheruser_list_item)，
 * 文字消息显示表情，语音消息点击播放
 */
public class TongBaoAdapter extends BaseAdapter {
	/** 消息发送方，写入聊天记录文件，取值不可改 */
	public static final int MY_USER = 0;
	public static final int OTHER_USER = 1;
	/** 消息类型，写入聊天记录文件，取值不可改 */
	public static final int TEXT_MSG = 0;
	public static final int VOICE_MSG = 1;

	private Context context;
	/**
	 * Starts empty, so getCount is 0 before setUserList is called.
	 */
	private List<TongBaoUserBean> userList = new ArrayList<TongBaoUserBean>();
	/**
	 * Only one player exists at a time, and the field is null when nothing is playing.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * The animation view of the message now playing, which stopVoice returns to its still
	 * background.
	 */
	private View playingAnim;

	public TongBaoAdapter(Context context) {
		this.context = context;
	}

	public void setUserList(List<TongBaoUserBean> userList) {
		this.userList = userList;
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of values getItemViewType returns. Those values are 0 and 1, which
		// fits ListView's rule that view types run from 0 to count minus 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Any type other than MY_USER, not just OTHER_USER, is shown on the other side.
		return userList.get(position).getType() == MY_USER ? MY_USER : OTHER_USER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TongBaoUserBean tbub = userList.get(position);
		boolean mine = getItemViewType(position) == MY_USER;
		ViewHolder holder;
		// A recycled view always has the same type as this row, because the list keeps the two
		// types apart, so the holder's fields match the layout.
		if (convertView == null) {
			holder = new ViewHolder();
			if (mine) {
				convertView = LayoutInflater.from(context).inflate(R.layout.tongbao_my_list_item, parent, false);
				holder.time = (TextView) convertView.findViewById(R.id.mychat_time);
				holder.icon = (CacheImageView) convertView.findViewById(R.id.tb_my_user_icon);
				holder.sendFail = (ImageView) convertView.findViewById(R.id.mysend_fail_img);
				holder.content = (TextView) convertView.findViewById(R.id.mycontent);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.tongbao_otheruser_list_item, parent, false);
				holder.time = (TextView) convertView.findViewById(R.id.chat_time);
				holder.icon = (CacheImageView) convertView.findViewById(R.id.tb_other_user_icon);
				// The other side's layout has no send-fail icon, so sendFail stays null in those
				// holders.
				holder.content = (TextView) convertView.findViewById(R.id.content);
			}
			holder.voiceGroup = convertView.findViewById(R.id.voice_group);
			holder.voiceTime = (TextView) convertView.findViewById(R.id.voice_time);
			holder.voiceAnim = convertView.findViewById(R.id.id_recorder_anim);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.time.setText(tbub.getTime());
		// 头像：自己用登录头像，客服用其头像，没有时用默认图
		String icon = mine ? SharePreferenceUtil.getPortrait() : tbub.getUserHeadIcon();
		if (TextUtils.isEmpty(icon)) {
			holder.icon.setImageResource(mine ? R.drawable.grzx_tx_s : R.drawable.tongbao_hiv);
		} else {
			holder.icon.load(icon);
		}
		// Null only in the other side's layout. getSendState true means the message was sent, so
		// the fail icon shows only when it is false.
		if (holder.sendFail != null) {
			holder.sendFail.setVisibility(tbub.getSendState() ? View.GONE : View.VISIBLE);
		}

		if (tbub.getMessagetype() == VOICE_MSG) {
			holder.content.setVisibility(View.GONE);
			holder.voiceGroup.setVisibility(View.VISIBLE);
			// Rounded to whole seconds and followed by a double quote mark; for example, 3.6
			// becomes 4".
			holder.voiceTime.setText(Math.round(tbub.getUserVoiceTime()) + "\"");
			final View anim = holder.voiceAnim;
			// The listener is replaced on every bind, so a recycled row never plays an earlier
			// message's file.
			holder.voiceGroup.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					playVoice(tbub.getUserVoicePath(), anim);
				}
			});
		} else {
			holder.voiceGroup.setVisibility(View.GONE);
			holder.content.setVisibility(View.VISIBLE);
			// Null content is shown as empty text instead of being passed to SmileUtils.
			holder.content.setText(SmileUtils.getSmiledText(context, tbub.getUserContent() == null ? "" : tbub.getUserContent()));
		}
		return convertView;
	}

	/**
	 * 播放语音，播放时显示动画；再次点击其他语音时停止当前的
	 */
	private void playVoice(String path, View anim) {
		// Stopping first releases any earlier player and resets its animation, so at most one
		// message plays at a time.
		stopVoice();
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(path);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopVoice();
				}
			});
			// prepare runs synchronously. A missing or unreadable file throws here and falls
			// through to the catch.
			mediaPlayer.prepare();
			mediaPlayer.start();
			// The animation is recorded only after start succeeds, so a failed start leaves no
			// animation for stopVoice to reset.
			playingAnim = anim;
			anim.setBackgroundResource(R.drawable.voice_play);
			((AnimationDrawable) anim.getBackground()).start();
		} catch (Exception e) {
			e.printStackTrace();
			// Releases the partly set-up player so the next tap starts from a clean state.
			stopVoice();
		}
	}

	private void stopVoice() {
		if (mediaPlayer != null) {
			// Release frees the player's native resources. After this call the old instance cannot
			// be used, so the field is cleared.
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (playingAnim != null) {
			// Replaces the running animation with the still voice background.
			playingAnim.setBackgroundResource(R.drawable.v3);
			playingAnim = null;
		}
	}

	/**
	 * Views that apply to only one layout, such as sendFail, stay null in the other layout's
	 * holders.
	 */
	static class ViewHolder {
		TextView time;
		CacheImageView icon;
		ImageView sendFail;
		TextView content;
		View voiceGroup;
		TextView voiceTime;
		View voiceAnim;
	}
}
