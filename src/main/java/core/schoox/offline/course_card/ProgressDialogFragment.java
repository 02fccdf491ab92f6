/*
 * Shows a dialog that cannot be cancelled, with a title, a message and an icon chosen by mode, and
 * spins the icon view continuously. newInstance stores the three values as arguments, and
 * onCreateView inflates the layout and fills it through setupViews. Instances must therefore come
 * from newInstance, because setupViews reads the arguments before its try block.
 */
package core.schoox.offline.course_card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

public class ProgressDialogFragment extends AppCompatDialogFragment {

    private ImageView iconView;
    private TextView messageView;
    private TextView titleView;

    private void setupViews(View view) {
        final Bundle arguments = getArguments();
        final int mode = arguments.getInt("mode");
        final String msg = arguments.getString("text");
        final String title = arguments.getString("title");

        try {
            iconView = view.findViewById(ViewIds.Oh);

            // Modes 0 and 1 pick different icons. Any other mode hides the icon view, though the
            // rotation below is still started on it.
            switch (mode) {
                case 0:
                    iconView.setImageResource(DrawableIds.i6);
                    break;
                case 1:
                    iconView.setImageResource(DrawableIds.D7);
                    break;
                default:
                    iconView.setVisibility(View.GONE);
                    break;
            }

            messageView = (TextView) view.findViewById(ViewIds.rD);
            messageView.setTypeface(SchooxUtils.typeface);
            messageView.setText(msg);

            titleView = (TextView) view.findViewById(ViewIds.kE);
            titleView.setTypeface(SchooxUtils.typeface);
            titleView.setText(title);

            // One full turn about the view's own centre every 1000 ms, at constant speed, repeated
            // without end.
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setDuration(1000);
            rotate.setRepeatCount(Animation.INFINITE);
            view.findViewById(ViewIds.Oh).startAnimation(rotate);
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
    }

    public static ProgressDialogFragment newInstance(int mode, String title, String msg) {
        final ProgressDialogFragment instance = new ProgressDialogFragment();
        final Bundle args = new Bundle();

        args.putInt("mode", mode);
        // Stored with putCharSequence and read with getString, which works because the values put
        // here are always Strings; null becomes an empty string.
        args.putCharSequence("title", title == null ? "" : title);
        args.putCharSequence("text", msg == null ? "" : msg);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutIds.A7, container);

        // Back presses and outside taps are set not to close the dialog, so the caller has to
        // dismiss it.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

        setupViews(view);

        return view;
    }

}
