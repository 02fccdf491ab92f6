/*
 * LoadRequestsTask fetches the pending requests and puts them into RequestsAdapter's items. Each
 * row's buttons call answer, which sets the request's answering flag, rebinds the rows and starts
 * AnswerRequestTask. When the server confirms, that task removes the request and calls
 * updateEmptyState, which sets the empty text and the academy's pending flag from the remaining
 * count. The answering flag is the state shared between the running task and the row binding, and
 * both tasks are passed to addTask.
 */
package core.schoox.profile;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.Academy;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.ApiClient;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The friend requests the signed-in user has received and not answered yet, opened from the
 * navigation menu of the home screen. Each row can be accepted or declined; answered rows leave
 * the list, and once none is left the academy no longer marks pending requests in the menu.
 */
public class Activity_FriendRequests extends SchooxActivity {

    private TextView emptyView;
    private ProgressBar progressBar;
    private RequestsAdapter adapter;

    /**
     * One pending request: who sent it, and the message sent with it (FriendRequestDialog lets
     * the sender add one).
     */
    static class FriendRequest {
        /**
         * Built from the same JSON object that holds the message.
         */
        final MemberItem sender;
        final String message;
        /**
         * True from a button tap until that request's task finishes or is cancelled. While set,
         * the row's buttons are disabled.
         */
        boolean answering;

        FriendRequest(MemberItem sender, String message) {
            this.sender = sender;
            this.message = message;
        }

        static FriendRequest fromJson(JSONObject object) {
            // A missing key gives an empty string, and the text "null" is turned into an empty
            // string as well.
            String message = object.optString("message", "");
            return new FriendRequest(MemberItem.fromJson(object), "null".equals(message) ? "" : message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_friend_requests);
        setToolbarTitle(SchooxUtils.translate("Friend Requests"));

        emptyView = (TextView) findViewById(ViewIds.empty_text);
        emptyView.setTypeface(SchooxUtils.typeface);
        emptyView.setText(SchooxUtils.translate("No pending friend requests"));
        emptyView.setVisibility(View.INVISIBLE);
        progressBar = (ProgressBar) findViewById(ViewIds.progress_bar);

        RecyclerView recyclerView = (RecyclerView) findViewById(ViewIds.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation()));
        adapter = new RequestsAdapter();
        recyclerView.setAdapter(adapter);

        // The spinner stays visible until the load finishes or is cancelled.
        progressBar.setVisibility(View.VISIBLE);
        addTask(new LoadRequestsTask().execute());
    }

    /**
     * 0 is used in the request URL when there is no academy.
     */
    private long getAcademyIdOrZero() {
        Academy academy = getAcademy();
        return academy == null ? 0 : academy.getAcademyId();
    }

    // Shows the empty text when nothing is left, and clears the menu's pending mark with it.
    private void updateEmptyState() {
        // INVISIBLE keeps the view's space in the layout, unlike GONE.
        boolean empty = adapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.INVISIBLE);
        Academy academy = getAcademy();
        if (academy != null) {
            // The menu's pending mark follows whether any rows remain.
            academy.setHasPendingFriendRequests(!empty);
        }
    }

    private void answer(FriendRequest request, boolean accept) {
        request.answering = true;
        // Rebinding right away disables the row's buttons before the request is sent.
        adapter.notifyDataSetChanged();
        addTask(new AnswerRequestTask(request, accept).execute());
    }

    private class LoadRequestsTask extends AsyncTask<String, Void, List<FriendRequest>> {

        /**
         * Built when the task is created on the main thread, with the academy id (or 0) and the
         * signed-in user's id.
         */
        private final String url = SchooxUtils.mobileApiUrl + "mobile/profile.php?action=get_friend_requests&acadId="
                + getAcademyIdOrZero() + "&userId=" + SchooxUtils.getUserId();

        @Override
        protected List<FriendRequest> doInBackground(String... params) {
            String result = ApiClient.INSTANCE.get(Activity_FriendRequests.this, url, true);
            SchooxUtils.logDebug(result);
            try {
                // A null or non-JSON body returns null, which onPostExecute reports as a network
                // error.
                JSONArray array = new JSONObject(result).getJSONArray("data");
                List<FriendRequest> requests = new ArrayList<>();
                for (int i = 0; i < array.length(); ++i) {
                    requests.add(FriendRequest.fromJson(array.getJSONObject(i)));
                }
                return requests;
            } catch (Exception e) {
                SchooxUtils.logError(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<FriendRequest> requests) {
            progressBar.setVisibility(View.GONE);
            if (requests == null) {
                SchooxUtils.showNetworkError(Activity_FriendRequests.this);
                return;
            }
            // The items are replaced, not appended, so loading again does not duplicate rows.
            adapter.items.clear();
            adapter.items.addAll(requests);
            adapter.notifyDataSetChanged();
            updateEmptyState();
        }

        @Override
        protected void onCancelled() {
            progressBar.setVisibility(View.GONE);
            super.onCancelled();
        }
    }

    /**
     * Accepts a request through the same call the profile screen's accept button makes, or
     * declines it through its counterpart.
     */
    private class AnswerRequestTask extends AsyncTask<String, Void, String> {

        private final FriendRequest request;
        private final boolean accept;
        private final String url;

        AnswerRequestTask(FriendRequest request, boolean accept) {
            this.request = request;
            this.accept = accept;
            // The request is answered by sender id.
            this.url = SchooxUtils.mobileApiUrl + "profile/ajax/actions.php?action="
                    + (accept ? "acceptFriendship" : "declineFriendship") + "&userId=" + request.sender.getId();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = ApiClient.INSTANCE.get(Activity_FriendRequests.this, url, true);
            SchooxUtils.logDebug(result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The flag is cleared before the outcome is checked, so a failed answer re-enables the
            // buttons for another try.
            request.answering = false;
            try {
                JSONObject json = new JSONObject(result);
                // A status other than "ok" shows a network error, and "ok" with an "error" key
                // shows the server's text. Only otherwise is the request removed.
                if (!"ok".equals(json.getString("status"))) {
                    SchooxUtils.showNetworkError(Activity_FriendRequests.this);
                } else if (json.has("error")) {
                    SchooxUtils.showSnackbar(Activity_FriendRequests.this, json.getString("error"));
                } else {
                    // FriendRequest does not override equals, so this removes the exact object
                    // that was tapped.
                    adapter.items.remove(request);
                    updateEmptyState();
                    SchooxUtils.showSnackbar(Activity_FriendRequests.this,
                            SchooxUtils.translate(accept ? "Friend request accepted" : "Friend request declined"));
                }
            } catch (Exception e) {
                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(Activity_FriendRequests.this);
            }
            // Rows are rebound in every case so the button states match the cleared flag.
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onCancelled() {
            // A cancelled task only clears the flag; no rebind follows here.
            request.answering = false;
            super.onCancelled();
        }
    }

    private class RequestsAdapter extends RecyclerView.Adapter<RequestsAdapter.RequestViewHolder> {

        final List<FriendRequest> items = new ArrayList<>();

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public RequestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_friend_request, parent, false);
            return new RequestViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RequestViewHolder holder, int position) {
            final FriendRequest request = items.get(position);
            final MemberItem sender = request.sender;
            String image = sender.getImage();
            // A null or empty image shows the placeholder.
            if (image == null || image.isEmpty()) {
                holder.photo.setImageResource(DrawableIds.memberPhotoPlaceholder);
            } else {
                // Spaces in the image URL are encoded as %20 before Picasso loads it.
                Picasso.get().load(image.replace(" ", "%20")).placeholder(DrawableIds.memberPhotoPlaceholder).into(holder.photo);
            }
            holder.nameText.setText(sender.getName());
            // The sender's message, or the sender's e-mail when none was written.
            String subtitle = request.message.isEmpty() ? sender.getEmail() : request.message;
            holder.messageText.setText(subtitle);
            // The line is hidden when both the message and the e-mail are empty.
            holder.messageText.setVisibility(subtitle.isEmpty() ? View.GONE : View.VISIBLE);
            // While an answer is on its way both buttons are off, so a request is answered once.
            holder.acceptButton.setEnabled(!request.answering);
            holder.declineButton.setEnabled(!request.answering);

            // Tapping the row outside the buttons opens the sender's profile.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileLauncher.launchProfile(Activity_FriendRequests.this, sender.getId());
                }
            });
            holder.acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer(request, true);
                }
            });
            holder.declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer(request, false);
                }
            });
        }

        /**
         * The typeface and the button labels are set once when the holder is created, so binding
         * sets only the data that differs from row to row.
         */
        class RequestViewHolder extends RecyclerView.ViewHolder {
            final RoundedImageView photo;
            final TextView nameText, messageText;
            final Button acceptButton, declineButton;

            RequestViewHolder(@NonNull View itemView) {
                super(itemView);
                photo = (RoundedImageView) itemView.findViewById(ViewIds.request_photo);
                nameText = (TextView) itemView.findViewById(ViewIds.request_name);
                messageText = (TextView) itemView.findViewById(ViewIds.request_message);
                acceptButton = (Button) itemView.findViewById(ViewIds.accept_button);
                declineButton = (Button) itemView.findViewById(ViewIds.decline_button);
                nameText.setTypeface(SchooxUtils.typeface);
                messageText.setTypeface(SchooxUtils.typeface);
                acceptButton.setTypeface(SchooxUtils.typeface);
                acceptButton.setText(SchooxUtils.translate("Accept"));
                declineButton.setTypeface(SchooxUtils.typeface);
                declineButton.setText(SchooxUtils.translate("Decline"));
            }
        }
    }
}
