package core.schoox.job_training;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.ViewIds;

import java.util.ArrayList;

/**
 * Trainees of a job training, one row each with the member's name and avatar (the avatar url is
 * carried in the evaluation's comment, as the other member lists read it).
 */
class MemberListAdapter extends ArrayAdapter<TrainingEvaluation> {
	private final int layoutId;

	MemberListAdapter(Context context, int layoutId, ArrayList<TrainingEvaluation> members) {
		super(context, layoutId, new ArrayList<>(members));
		this.layoutId = layoutId;
	}

	/** Replaces the rows with the given members; the caller notifies the list. */
	public void setMembers(ArrayList<TrainingEvaluation> members) {
		setNotifyOnChange(false);
		super.clear();
		super.addAll(members);
		setNotifyOnChange(true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
		TrainingEvaluation member = getItem(position);
		TextView nameText = convertView.findViewById(ViewIds.memberName);
		ImageView avatarImage = convertView.findViewById(ViewIds.memberAvatar);
		nameText.setText(member.getName());
		Picasso.get()
				.load(TextUtils.isEmpty(member.getComment()) ? null : member.getComment())
				.placeholder(DrawableIds.avatar_placeholder)
				.error(DrawableIds.avatar_placeholder)
				.into(avatarImage);
		return convertView;
	}
}
