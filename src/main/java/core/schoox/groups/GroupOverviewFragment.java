/*
 * Shows a group's overview screen: a collapsible details block with counts and descriptions,
 * followed by wall, discussion, content and poll sections, all built from a GroupCard passed in
 * through the fragment arguments. newInstance stores the card and academy id, onCreate reads them
 * back, and onCreateView looks up every view, wires the details toggle and calls refreshView for a
 * missing or flagged group. refreshView either shows the empty state or shows the sections and
 * runs one bind method per section. Each bind method hides its section when the group's
 * permissions lack it, and otherwise fills it from the group's latest item. Click listeners held
 * in fields turn taps into Intents for other screens, and topic creation reports back through the
 * CreateTopicListener methods.
 */
package core.schoox.groups;

import static core.schoox.utils.SchooxUtils.setHtmlTextLinked;
import static core.schoox.utils.SchooxUtils.translate;
import static core.schoox.utils.SchooxUtils.typeface;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import core.schoox.Academy;
import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.content_library.Activity_GroupContent;
import core.schoox.course_card.QuizSummary;
import core.schoox.discussion.Activity_Comments;
import core.schoox.discussion.Activity_Topics;
import core.schoox.discussion.CreateTopicFragment;
import core.schoox.discussion.DiscussionSummary;
import core.schoox.emails.Activity_EmailWallPost;
import core.schoox.players.WebsiteViewLollipop;
import core.schoox.polls.Activity_Poll;
import core.schoox.polls.PollInfo;
import core.schoox.standalone_polls.Activity_StandalonePolls;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import core.schoox.wall.Activity_Feeds;
import core.schoox.wall.Activity_NewWallPost;

public class GroupOverviewFragment extends Fragment implements CreateTopicFragment.CreateTopicListener {

    /**
     * Declares no methods. onAttach only checks whether the host activity implements it, and the
     * reference is kept until onDetach.
     */
    interface HostCallbacks {
    }

    /**
     * Set in onAttach only when the host implements HostCallbacks, and cleared in onDetach, so it
     * is null outside that window.
     */
    private HostCallbacks hostCallbacks;
    private ProgressBar loadingBar;
    private RelativeLayout headerLayout, detailsSection, coursesSection, eventsSection, filesSection, tasksSection,
            surveysSection, badgesSection, feedsSection, feedsLayoutA, discussionsSection, contentSection, pollsSection,
            contentItemLayout, detailsBody, detailsHeader;
    private Button emptyButton;
    private ImageView detailsArrow;

    /**
     * Card read from the arguments in onCreate. It is null when no arguments were set, which makes
     * refreshView show the empty state. The bind methods and most listeners read it without null
     * checks; they rely on being reached only through refreshView's non-null branch.
     */
    private GroupCard group;
    /**
     * Academy id read from the arguments, or 0 when there were none. refreshView uses it to decide
     * whether polls show. createWallPostListener sends isMyWall as true only when it equals -1.
     */
    private int acadId;

    /**
     * The keys "group" and "acadId" must match those read in onCreate. putSerializable means
     * GroupCard must be Serializable, so the card reaches onCreate as a deserialized copy when the
     * fragment is recreated.
     */
    public static GroupOverviewFragment newInstance(GroupCard group, int acadId) {
        GroupOverviewFragment fragment = new GroupOverviewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("group", group);
        bundle.putInt("acadId", acadId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Called by CreateTopicFragment once a topic is made. It ignores the summary and opens the
     * topic list for this group, passing only groupId, unlike openTopicsListener, which also sends
     * groupCanCreateDiscussion.
     */
    @Override
    public void onTopicCreated(DiscussionSummary summary) {
        Intent newIntent = new Intent(getActivity(), Activity_Topics.class);
        Bundle args = new Bundle();
        args.putInt("groupId", group.getGroupInfo().getId());
        newIntent.putExtras(args);
        getActivity().startActivity(newIntent);
    }

    @Override
    public void onNeedsApproval() {}

    /**
     * hostCallbacks is set only when the host implements HostCallbacks. For any other host,
     * SchooxUtils.showNetworkError is shown and the field stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HostCallbacks) {
            hostCallbacks = (HostCallbacks) context;
        } else {
            SchooxUtils.showNetworkError(getActivity());
        }
    }

    /**
     * With no arguments, group stays null and acadId stays 0, which onCreateView then renders as
     * the empty state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            group = (GroupCard) getArguments().getSerializable("group");
            acadId = getArguments().getInt("acadId");
        }
    }

    /**
     * Binds every view to its field first, because refreshView and the bind methods write to these
     * fields and would throw on a field left unset.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragmentGroupOverview, container, false);

        // Each cast assumes the layout gives that id the stated widget type. A mismatch throws
        // ClassCastException here, at inflation time.
        headerLayout = (RelativeLayout) rootView.findViewById(ViewIds.headerLayout);
        detailsSection = (RelativeLayout) rootView.findViewById(ViewIds.detailsSection);
        feedsLayoutA = (RelativeLayout) rootView.findViewById(ViewIds.introductionLayout);
        feedsSection = (RelativeLayout) rootView.findViewById(ViewIds.feedsSection);
        discussionsSection = (RelativeLayout) rootView.findViewById(ViewIds.discussionsSection);
        contentSection = (RelativeLayout) rootView.findViewById(ViewIds.contentSection);
        pollsSection = (RelativeLayout) rootView.findViewById(ViewIds.pollsSection);

        detailsHeader = (RelativeLayout) rootView.findViewById(ViewIds.detailsHeader);
        detailsBody = (RelativeLayout) rootView.findViewById(ViewIds.detailsBody);
        detailsArrow = (ImageView) rootView.findViewById(ViewIds.detailsArrow);
        detailsTitle = (TextView) rootView.findViewById(ViewIds.detailsTitle);
        detailsTitle.setTypeface(SchooxUtils.typeface);
        detailsTitle.setText(translate("Details:"));

        memberCountText = (TextView) rootView.findViewById(ViewIds.memberCountText);
        memberCountText.setTypeface(SchooxUtils.typeface);

        courseCountText = (TextView) rootView.findViewById(ViewIds.courseCountText);
        courseCountText.setTypeface(SchooxUtils.typeface);

        descriptionValue = (TextView) rootView.findViewById(ViewIds.descriptionValue);

        eventCountText = (TextView) rootView.findViewById(ViewIds.eventCountText);
        eventCountText.setTypeface(SchooxUtils.typeface);

        fileCountText = (TextView) rootView.findViewById(ViewIds.fileCountText);
        fileCountText.setTypeface(SchooxUtils.typeface);

        taskCountText = (TextView) rootView.findViewById(ViewIds.taskCountText);
        taskCountText.setTypeface(SchooxUtils.typeface);

        badgeCountText = (TextView) rootView.findViewById(ViewIds.badgeCountText);
        badgeCountText.setTypeface(SchooxUtils.typeface);

        descriptionTitle = (TextView) rootView.findViewById(ViewIds.descriptionTitle);
        descriptionTitle.setTypeface(SchooxUtils.typeface);
        descriptionTitle.setText(translate("Description:"));

        descriptionText = (TextView) rootView.findViewById(ViewIds.descriptionText);
        descriptionText.setTypeface(SchooxUtils.typeface);

        coursesSection = (RelativeLayout) rootView.findViewById(ViewIds.coursesSection);
        eventsSection = (RelativeLayout) rootView.findViewById(ViewIds.eventsSection);
        filesSection = (RelativeLayout) rootView.findViewById(ViewIds.filesSection);
        tasksSection = (RelativeLayout) rootView.findViewById(ViewIds.tasksSection);
        surveysSection = (RelativeLayout) rootView.findViewById(ViewIds.surveysSection);
        badgesSection = (RelativeLayout) rootView.findViewById(ViewIds.badgesSection);

        feedsTitle = (TextView) rootView.findViewById(ViewIds.feedsTitle);
        feedsTitle.setTypeface(typeface);

        feedsLatestLayout = (RelativeLayout)rootView.findViewById(ViewIds.feedsLatestLayout);

        feedsSeeAllText = (TextView) rootView.findViewById(ViewIds.feedsSeeAllText);
        feedsSeeAllText.setTypeface(typeface);

        feedsEmptyLayout = (RelativeLayout)rootView.findViewById(ViewIds.feedsEmptyLayout);
        feedsContentLayout = (RelativeLayout)rootView.findViewById(ViewIds.feedsContentLayout);

        feedsEmptyText = (TextView) rootView.findViewById(ViewIds.feedsEmptyText);
        feedsEmptyText.setTypeface(typeface);

        feedsCreateText = (TextView) rootView.findViewById(ViewIds.feedsCreateText);
        feedsCreateText.setTypeface(typeface);

        feedsAuthorImage = (ImageView) rootView.findViewById(ViewIds.feedsAuthorImage);

        feedsTitleText = (TextView) rootView.findViewById(ViewIds.feedsTitleText);
        feedsTitleText.setTypeface(typeface);

        feedsBodyText = (TextView) rootView.findViewById(ViewIds.feedsBodyText);
        feedsBodyText.setTypeface(typeface);

        discussionsTitle = (TextView) rootView.findViewById(ViewIds.discussionsTitle);
        discussionsTitle.setTypeface(typeface);

        discussionsLatestLayout = (RelativeLayout)rootView.findViewById(ViewIds.discussionsLatestLayout);
        // Attached once here rather than in bindDiscussionsSection, so the latest-discussions
        // header opens the topic list whatever state the section ends up in.
        discussionsLatestLayout.setOnClickListener(openTopicsListener);

        discussionsSeeAllText = (TextView) rootView.findViewById(ViewIds.discussionsSeeAllText);
        discussionsSeeAllText.setTypeface(typeface);

        discussionsEmptyLayout = (RelativeLayout)rootView.findViewById(ViewIds.discussionsEmptyLayout);
        discussionsContentLayout = (RelativeLayout)rootView.findViewById(ViewIds.discussionsContentLayout);

        discussionsEmptyText = (TextView) rootView.findViewById(ViewIds.discussionsEmptyText);
        discussionsEmptyText.setTypeface(typeface);

        // The hint gets no typeface because it is only shown or hidden, in step with
        // discussionsCreateText.
        discussionsCreateHint = (TextView) rootView.findViewById(ViewIds.discussionsCreateHint);
        discussionsCreateText = (TextView) rootView.findViewById(ViewIds.discussionsCreateText);
        discussionsCreateText.setTypeface(typeface);

        discussionsAuthorImage = (ImageView) rootView.findViewById(ViewIds.discussionsAuthorImage);

        discussionsCommentText = (TextView) rootView.findViewById(ViewIds.discussionsCommentText);
        discussionsCommentText.setTypeface(typeface);

        discussionsTopicText = (TextView) rootView.findViewById(ViewIds.discussionsTopicText);
        discussionsTopicText.setTypeface(typeface);

        discussionsOnTopicText = (TextView) rootView.findViewById(ViewIds.discussionsOnTopicText);
        discussionsOnTopicText.setTypeface(typeface);

        discussionsTopicTitle = (TextView) rootView.findViewById(ViewIds.discussionsTopicTitle);
        discussionsTopicTitle.setTypeface(typeface);

        contentTitle = (TextView) rootView.findViewById(ViewIds.contentTitle);
        contentTitle.setTypeface(typeface);

        contentLatestLayout = (RelativeLayout)rootView.findViewById(ViewIds.contentLatestLayout);

        contentSeeAllText = (TextView) rootView.findViewById(ViewIds.contentSeeAllText);
        contentSeeAllText.setTypeface(typeface);

        contentEmptyLayout = (RelativeLayout)rootView.findViewById(ViewIds.contentEmptyLayout);
        contentItemLayout = (RelativeLayout)rootView.findViewById(ViewIds.contentItemLayout);
        contentEmptyText = (TextView) rootView.findViewById(ViewIds.contentEmptyText);
        contentEmptyText.setTypeface(typeface);

        contentUploadText = (TextView) rootView.findViewById(ViewIds.contentUploadText);
        contentUploadText.setTypeface(typeface);

        contentImage = (ImageView) rootView.findViewById(ViewIds.contentImage);

        contentNameText = (TextView) rootView.findViewById(ViewIds.contentNameText);
        contentNameText.setTypeface(typeface);

        contentAuthorText = (TextView) rootView.findViewById(ViewIds.contentAuthorText);
        contentAuthorText.setTypeface(typeface);

        pollsTitle = (TextView) rootView.findViewById(ViewIds.pollsTitle);
        pollsTitle.setTypeface(typeface);

        pollsEmptyLayout = (RelativeLayout) rootView.findViewById(ViewIds.pollsEmptyLayout);

        pollsSeeAllText = (TextView) rootView.findViewById(ViewIds.pollsSeeAllText);
        pollsSeeAllText.setTypeface(typeface);

        pollsEmptyText = (TextView) rootView.findViewById(ViewIds.pollsEmptyText);
        pollsEmptyText.setTypeface(typeface);

        pollsQuestionText = (TextView) rootView.findViewById(ViewIds.pollsQuestionText);
        pollsQuestionText.setTypeface(typeface);

        loadingBar = (ProgressBar) rootView.findViewById(ViewIds.loadingBar);
        emptyButton = (Button) rootView.findViewById(ViewIds.emptyButton);
        emptyButton.setTypeface(typeface);

        // Toggles the details body and rotates the arrow accordingly
        detailsHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start and end angles depend on the current visibility. When the body is
                // visible, the arrow turns from 180 to 360, which looks the same as 0. When it is
                // hidden, the arrow turns from 0 to 180. The pivot is the arrow's own centre.
                RotateAnimation rotate = new RotateAnimation(detailsBody.getVisibility() == View.VISIBLE ? 180 : 0,
                        detailsBody.getVisibility() == View.VISIBLE ? 360 : 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(200);
                // Without fillAfter the arrow would snap back to its unrotated pose when the 200
                // ms animation ends, and would no longer match the body's state.
                rotate.setFillAfter(true);
                detailsArrow.startAnimation(rotate);

                // The visibility is read again after the animation has started. The body has not
                // changed yet at that point, so the flip matches the direction just chosen for the
                // arrow.
                detailsBody.setVisibility(detailsBody.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        // The views are bound only for a flagged group, or for a missing one, which refreshView
        // shows as empty. Otherwise they keep their layout state, including the loading bar.
        if (group == null || group.isFlagged()) {
            refreshView();
        }
        return rootView;
    }

    /**
     * Hides the loading bar in both branches. The empty state applies when the group is null or
     * hasNoSections reports all four sections off.
     */
    private void refreshView() {
        loadingBar.setVisibility(View.GONE);

        if (group == null || hasNoSections()) {
            // Colour resources are taken from the application instance, not from the fragment's
            // context.
            headerLayout.setBackgroundColor(Application_Schoox.getInstance().getResources().getColor(ColorIds.emptyBackground));
            emptyButton.setText(translate("No content to show"));
            emptyButton.setVisibility(View.VISIBLE);
        } else {
            emptyButton.setVisibility(View.GONE);

            // Every section is first made visible. The bind methods that follow may hide their own
            // section again, so this order must stay: setting VISIBLE after the binds would
            // override their permission checks.
            detailsSection.setVisibility(View.VISIBLE);

            // The introduction block shows only when the introduction string is non-empty. The
            // same text is also rendered into descriptionValue.
            feedsLayoutA.setVisibility(group.getGroupInfo().getIntroduction().isEmpty() ? View.GONE : View.VISIBLE);
            feedsSection.setVisibility(View.VISIBLE);
            discussionsSection.setVisibility(View.VISIBLE);
            contentSection.setVisibility(View.VISIBLE);
            // A throwaway Academy holding only the id is built to ask isDefaultAcademy.
            // bindPollsSection only ever hides pollsSection and never shows it, so for the default
            // academy the section stays gone.
            Academy academy = new Academy();
            academy.setAcademyId(acadId);
            pollsSection.setVisibility(academy.isDefaultAcademy() ? View.GONE : View.VISIBLE);

            // Each of these six sections is hidden when its paired count is zero. The text views
            // below show the same six counts, so a shown section never displays 0.
            coursesSection.setVisibility(group.getGroupInfo().getMembersNum() == 0 ? View.GONE : View.VISIBLE);
            eventsSection.setVisibility(group.getGroupInfo().getAdminsNum() == 0 ? View.GONE : View.VISIBLE);
            filesSection.setVisibility(group.getGroupInfo().getDiscussionsNum() == 0 ? View.GONE : View.VISIBLE);
            tasksSection.setVisibility(group.getGroupInfo().getContentNum() == 0 ? View.GONE : View.VISIBLE);
            surveysSection.setVisibility(group.getGroupInfo().getPostsNum() == 0 ? View.GONE : View.VISIBLE);
            badgesSection.setVisibility(group.getGroupInfo().getPollsNum() == 0 ? View.GONE : View.VISIBLE);

            memberCountText.setText(String.valueOf(group.getGroupInfo().getMembersNum()));
            courseCountText.setText(String.valueOf(group.getGroupInfo().getAdminsNum()));
            eventCountText.setText(String.valueOf(group.getGroupInfo().getDiscussionsNum()));
            fileCountText.setText(String.valueOf(group.getGroupInfo().getContentNum()));
            taskCountText.setText(String.valueOf(group.getGroupInfo().getPostsNum()));
            badgeCountText.setText(String.valueOf(group.getGroupInfo().getPollsNum()));
            // setHtmlTextLinked takes HTML, so both the introduction and the description are
            // rendered as formatted text with links.
            setHtmlTextLinked(descriptionValue, group.getGroupInfo().getIntroduction());
            setHtmlTextLinked(descriptionText, group.getGroupInfo().getDescription());

            // Each bind method checks its own permission and may hide its section, independently
            // of the other three.
            bindFeedsSection();
            bindDiscussionsSection();
            bindContentSection();
            bindPollsSection();
        }
    }

    /**
     * Unlike the other bind methods, this one also sets the section back to VISIBLE, so it does
     * not depend on refreshView having done so.
     */
    private void bindContentSection() {
        if (!group.getPermissions().hasContent()) {
            contentSection.setVisibility(View.GONE);
            return;
        } else {
            contentSection.setVisibility(View.VISIBLE);
        }

        // The title reads "Latest Content" only when there is a latest item, and "Content"
        // otherwise. It is passed through translate like every fixed string here.
        contentTitle.setText(translate(group.getLatestContent() != null ? "Latest Content" : "Content"));
        contentSeeAllText.setText(translate("see all"));
        contentEmptyText.setText(translate("No content to show - "));
        contentUploadText.setText(translate("Upload Now!"));

        // All three listeners are attached whether or not content exists. Only the layouts made
        // visible below can actually be tapped.
        contentLatestLayout.setOnClickListener(openContentListener);
        contentUploadText.setOnClickListener(uploadContentListener);
        contentItemLayout.setOnClickListener(viewContentListener);

        // Either the empty layout shows alone, or the latest header and the item show together;
        // the two states never overlap.
        if (group.getLatestContent() == null) {
            contentLatestLayout.setVisibility(View.GONE);
            contentEmptyLayout.setVisibility(View.VISIBLE);
            contentItemLayout.setVisibility(View.GONE);
        } else {
            contentLatestLayout.setVisibility(View.VISIBLE);
            contentEmptyLayout.setVisibility(View.GONE);
            contentItemLayout.setVisibility(View.VISIBLE);

            contentNameText.setText(group.getLatestContent().getName());
            // Builds for example "by " + first name + " " + last name. If a name part is null, the
            // string "null" appears in its place.
            String author = translate("by") + " " + group.getLatestContent().getAuthorFirstName() + " " + group.getLatestContent().getAuthorLastName();
            contentAuthorText.setText(author);
            // Picasso shows the placeholder drawable while the thumbnail loads, and keeps it if
            // the load fails.
            Picasso.get().load(group.getLatestContent().getThumbnailUrl()).placeholder(DrawableIds.contentPlaceholder).into(contentImage);
        }
    }

    /**
     * Returns early when the group lacks discussions, leaving the section hidden. Otherwise it
     * keeps the VISIBLE state that refreshView set.
     */
    private void bindDiscussionsSection() {
        if (!group.getPermissions().hasDiscussions()) {
            discussionsSection.setVisibility(View.GONE);
            return;
        }

        discussionsTitle.setText(translate(group.getLatestComment() != null ? "Latest Discussions" : "Discussions"));
        discussionsSeeAllText.setText(translate("see all"));
        discussionsEmptyText.setText(translate("No discussions to show"));
        discussionsCreateText.setText(translate("Create Now!"));
        // The hint mirrors the create link: both show only when canCreateDiscussion is true. The
        // listener is attached either way but can only fire when the link is visible.
        discussionsCreateText.setVisibility(group.getPermissions().canCreateDiscussion() ? View.VISIBLE : View.GONE);
        discussionsCreateHint.setVisibility(discussionsCreateText.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        discussionsCreateText.setOnClickListener(createTopicListener);

        // The three layouts switch on one test, whether a latest comment exists, so the empty
        // message never appears together with comment content.
        discussionsEmptyLayout.setVisibility(group.getLatestComment() == null ? View.VISIBLE : View.GONE);
        discussionsLatestLayout.setVisibility(group.getLatestComment() == null ? View.GONE : View.VISIBLE);
        discussionsContentLayout.setVisibility(group.getLatestComment() == null ? View.GONE : View.VISIBLE);

        if (group.getLatestComment() != null) {
            Picasso.get().load(group.getLatestComment().getPictureUrl()).placeholder(DrawableIds.avatarPlaceholder).into(discussionsAuthorImage);
            // The author name is not translated, only the suffix, giving text like "<name>
            // commented:".
            discussionsCommentText.setText(group.getLatestComment().getAuthorName() + translate(" commented:"));
            discussionsOnTopicText.setText(translate("on topic:"));
            setHtmlTextLinked(discussionsTopicText, group.getLatestComment().getCommentText());
            discussionsTopicTitle.setText(group.getLatestTopic().getDiscussionTitle());
            // openCommentsListener reads the latest comment and topic, so it is attached only
            // inside this non-null branch.
            discussionsContentLayout.setOnClickListener(openCommentsListener);
        }
    }

    /**
     * Returns early when the group has no wall. Otherwise it fills the header, the empty message
     * and the latest post, depending on whether getLatestWall is null.
     */
    private void bindFeedsSection() {
        if (!group.getPermissions().hasWall()) {
            feedsSection.setVisibility(View.GONE);
            return;
        }

        feedsTitle.setText(translate(group.getLatestWall() != null ? "Latest Feeds" : "Wall"));
        feedsSeeAllText.setText(translate("see all"));
        feedsEmptyText.setText(translate("No feeds to show"));
        // Clears any listener from an earlier bind, so the create link stays inert unless
        // canPostWall is true below.
        feedsCreateText.setOnClickListener(null);
        if (group.getPermissions().canPostWall()) {
            // The dash is added only when posting is allowed, so the text reads "No feeds to show
            // - " followed by "Create Now!". Without permission, the message stands alone.
            feedsEmptyText.setText(feedsEmptyText.getText() + " - ");
            feedsCreateText.setText(translate("Create Now!"));
            feedsCreateText.setOnClickListener(createWallPostListener);
        }

        feedsEmptyLayout.setVisibility(group.getLatestWall() == null ? View.VISIBLE : View.GONE);
        feedsLatestLayout.setVisibility(group.getLatestWall() == null ? View.GONE : View.VISIBLE);
        feedsLatestLayout.setOnClickListener(openFeedsListener);
        feedsContentLayout.setVisibility(group.getLatestWall() == null ? View.GONE : View.VISIBLE);

        if (group.getLatestWall() != null) {
            Picasso.get().load(group.getLatestWall().getUserPhoto()).placeholder(DrawableIds.avatarPlaceholder).into(feedsAuthorImage);
            feedsTitleText.setText(group.getLatestWall().getUserName() + ":");
            feedsBodyText.setText(group.getLatestWall().getText());

            // The post id stored as the tag is what openEmailWallListener reads back. Both the tag
            // and the listener are set only when a latest post exists, so the cast there always
            // finds a value.
            feedsSection.setTag(group.getLatestWall().getId());
            feedsSection.setOnClickListener(openEmailWallListener);
        }
    }

    /**
     * Returns early when the group lacks polls. The title, empty text and latest question then
     * depend on getLatestPoll and the group's poll count.
     */
    private void bindPollsSection() {
        if (!group.getPermissions().hasPolls()) {
            pollsSection.setVisibility(View.GONE);
            return;
        }

        pollsTitle.setText(translate(group.getLatestPoll() != null ? "Latest Poll" : "Polls"));
        pollsSeeAllText.setText(translate("see all"));

        // noPolls is true only when there is no latest poll and the count is zero. For example, no
        // latest poll with a count of 3 gives false and selects "No pending polls to show".
        boolean noPolls = group.getLatestPoll() == null && group.getGroupInfo().getPollsNum() == 0;
        pollsEmptyLayout.setVisibility(noPolls ? View.GONE : View.VISIBLE);
        pollsEmptyText.setText(translate(noPolls ? "No polls to show" : "No pending polls to show"));
        pollsEmptyLayout.setOnClickListener(openStandalonePollsListener);

        // The question and the empty text are mutually exclusive, both keyed on whether a latest
        // poll exists.
        pollsQuestionText.setVisibility(group.getLatestPoll() == null ? View.GONE : View.VISIBLE);
        pollsEmptyText.setVisibility(group.getLatestPoll() == null ? View.VISIBLE : View.GONE);

        if (group.getLatestPoll() != null) {
            setHtmlTextLinked(pollsQuestionText, group.getLatestPoll().getTitle());
            // The whole QuizSummary is stored as the tag so openPollListener can build its
            // PollInfo without going back to the group.
            pollsSection.setTag(group.getLatestPoll());
            pollsSection.setOnClickListener(openPollListener);
        }
    }

    /**
     * Drops the host reference so the fragment no longer holds the activity once detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        hostCallbacks = null;
    }

    /**
     * True only when all four section permissions are off. refreshView then shows the empty button
     * instead of the sections.
     */
    private boolean hasNoSections() {
        return !group.getPermissions().hasWall()
                && !group.getPermissions().hasDiscussions()
                && !group.getPermissions().hasContent()
                && !group.getPermissions().hasPolls();
    }

    /**
     * Opens the group's content library, passing the id under "groupId".
     */
    private View.OnClickListener openContentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), Activity_GroupContent.class);
            intent.putExtra("groupId", group.getGroupInfo().getId());
            startActivity(intent);
        }
    };

    /**
     * Same target as openContentListener, but the extra openUpload flag is set to true.
     */
    private View.OnClickListener uploadContentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), Activity_GroupContent.class);
            intent.putExtra("groupId", group.getGroupInfo().getId());
            intent.putExtra("openUpload", true);
            startActivity(intent);
        }
    };

    /**
     * Shows a snackbar when there is no latest item or it is not viewable. Otherwise it opens the
     * item's URL in WebsiteViewLollipop with flags derived from the item.
     */
    private View.OnClickListener viewContentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (group.getLatestContent() == null || !group.getLatestContent().isViewable()) {
                SchooxUtils.showSnackbar(getActivity(), translate("Cannot view this item"));
            } else {
                String url = group.getLatestContent().getUrl();
                boolean photo = false;

                Bundle bundle = new Bundle();
                // The photo flag starts true when the file type contains "photo", ignoring case.
                if (group.getLatestContent().getFileType() != null && group.getLatestContent().getFileType().toLowerCase().contains("photo")) {
                    photo = true;
                }
                // The category test can only turn the flag on, never off. For example, the
                // category "Procedure Image" lower-cases to "procedure image", contains both words
                // and sets photo to true; any other category keeps the file-type result.
                photo = group.getLatestContent().getCategory() != null &&
                        group.getLatestContent().getCategory().toLowerCase().contains("procedure") &&
                        group.getLatestContent().getCategory().toLowerCase().contains("image")
                        ? true
                        : photo;

                // The photo flag is passed on as fullBrightness. "wall", "nolecture" and "sendGA"
                // are fixed values for every item.
                bundle.putBoolean("fullBrightness", photo);
                bundle.putBoolean("wall", true);
                bundle.putString("nolecture", SchooxUtils.translate("Content"));
                bundle.putString("sendGA", "content");
                // Only the https TED embed prefix is rewritten to http; any other URL passes
                // through unchanged.
                bundle.putString("url", url.replace("https://embed.ted.com/talks/", "http://embed.ted.com/talks/"));

                Intent newIntent = new Intent(getActivity(), WebsiteViewLollipop.class);
                newIntent.putExtras(bundle);
                startActivity(newIntent);
            }
        }
    };

    /**
     * Passes the group's approval settings, its pending and scheduled post counts, and whether the
     * user may post, so the feed screen needs nothing more from this fragment.
     */
    private View.OnClickListener openFeedsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), Activity_Feeds.class);
            Bundle bundle = new Bundle();
            bundle.putInt("groupId", group.getGroupInfo().getId());
            bundle.putBoolean("groupPostsShouldBeApproved", group.getGroupInfo().isPostShouldBeApproved());
            bundle.putInt("groupPostsPendingApproval", group.getGroupInfo().getPostsPendingApproval());
            bundle.putInt("groupScheduledPosts", group.getGroupInfo().getScheduledPosts());
            bundle.putBoolean("groupCanCreate", group.getPermissions().canPostWall());
            intent.putExtras(bundle);

            startActivity(intent);
        }
    };

    /**
     * Reads the post id from the tag set in bindFeedsSection and sends it as "stream", along with
     * acadId and isGroup.
     */
    private View.OnClickListener openEmailWallListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), Activity_EmailWallPost.class);
            Bundle bundle = new Bundle();
            bundle.putInt("stream", (Integer) view.getTag());
            bundle.putInt("acadId", acadId);
            bundle.putBoolean("isGroup", true);
            intent.putExtras(bundle);

            startActivity(intent);
        }
    };

    /**
     * Attached to the polls empty layout, so tapping it opens the group's poll list for this
     * academy.
     */
    private View.OnClickListener openStandalonePollsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent newIntent = new Intent(getActivity(), Activity_StandalonePolls.class);
            Bundle args = new Bundle();
            args.putInt("groupId", group.getGroupInfo().getId());
            args.putInt("acadId", acadId);
            newIntent.putExtras(args);
            startActivity(newIntent);
        }
    };

    /**
     * Opens the poll only when it can be taken or its stats can be viewed. Otherwise it shows a
     * snackbar saying the poll is already completed.
     */
    private View.OnClickListener openPollListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is set in bindPollsSection only together with this listener, so it is always
            // a QuizSummary here.
            QuizSummary poll = (QuizSummary) v.getTag();
            if (poll.isCanTakePoll() || poll.canViewStats()) {
                // Copies fields one by one into a new PollInfo, which travels as the "poll" extra
                // with isStandalone set to true.
                PollInfo pollInfo = new PollInfo();
                pollInfo.setTitle(poll.getTitle());
                pollInfo.setId(poll.getId());
                pollInfo.setDescription(poll.getDescription());
                pollInfo.setType(poll.getType());
                pollInfo.setStarted(poll.isStarted());
                pollInfo.setAnonymous(poll.canViewStats());
                pollInfo.setComplianceVisible(poll.isCanTakePoll());

                Intent intent = new Intent(getActivity(), Activity_Poll.class);
                intent.putExtra("poll", pollInfo);
                intent.putExtra("isStandalone", true);

                startActivity(intent);
            } else {
                SchooxUtils.showSnackbar(getActivity(), SchooxUtils.translate("You have already completed this poll"));
            }
        }
    };

    /**
     * Opens the topic list and passes on whether the user may create discussions.
     */
    private View.OnClickListener openTopicsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent newIntent = new Intent(getActivity(), Activity_Topics.class);
            Bundle args = new Bundle();
            args.putInt("groupId", group.getGroupInfo().getId());
            args.putBoolean("groupCanCreateDiscussion", group.getPermissions().canCreateDiscussion());
            newIntent.putExtras(args);
            startActivity(newIntent);
        }
    };

    /**
     * Reads the latest comment and topic without checking for null. bindDiscussionsSection
     * attaches this listener only when a latest comment exists.
     */
    private View.OnClickListener openCommentsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent newIntent = new Intent(getActivity(), Activity_Comments.class);
            Bundle args = new Bundle();
            args.putInt("discussionId", group.getLatestComment().getDiscussionId());
            args.putString("topicTitle", group.getLatestTopic().getDiscussionTitle());
            args.putString("topicInfo", group.getLatestTopic().getDateStart());
            args.putInt("groupId", group.getGroupInfo().getId());
            newIntent.putExtras(args);
            startActivity(newIntent);
        }
    };

    /**
     * Opens CreateTopicFragment as a dialog owned by the child fragment manager. Results come back
     * through onTopicCreated or onNeedsApproval.
     */
    private View.OnClickListener createTopicListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This fragment is passed as the listener, and is the dialog's parent so a dialog rebuilt
            // after a turn takes it again, so onTopicCreated and onNeedsApproval receive the result.
            CreateTopicFragment
                    .newInstance(getActivity(), GroupOverviewFragment.this, 0, group.getGroupInfo().getId())
                    .show(getChildFragmentManager(), "New Topic");
        }
    };

    /**
     * Opens the new-post screen for this group and passes whether posts need approval.
     */
    private View.OnClickListener createWallPostListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent newIntent = new Intent(getActivity(), Activity_NewWallPost.class);
            newIntent.putExtra("isMyWall", acadId == -1);
            newIntent.putExtra("groupId", group.getGroupInfo().getId());
            newIntent.putExtra("groupPostsShouldBeApproved", group.getGroupInfo().isPostShouldBeApproved());
            startActivity(newIntent);
        }
    };

    /**
     * Layouts toggled between empty and latest-item states by the bind methods.
     */
    private RelativeLayout feedsLatestLayout, feedsEmptyLayout, feedsContentLayout, discussionsLatestLayout,
            discussionsEmptyLayout, discussionsContentLayout, contentLatestLayout, contentEmptyLayout,
            pollsEmptyLayout;
    /**
     * Avatar and thumbnail targets loaded with Picasso.
     */
    private ImageView feedsAuthorImage, discussionsAuthorImage, contentImage;
    /**
     * Text views bound in onCreateView and filled by refreshView and the bind methods.
     */
    private TextView courseCountText, eventCountText, fileCountText, taskCountText, badgeCountText, memberCountText,
            feedsTitle, feedsSeeAllText, feedsEmptyText, feedsCreateText, feedsTitleText, feedsBodyText,
            discussionsTitle, discussionsSeeAllText, discussionsEmptyText, discussionsCreateHint,
            discussionsCreateText, discussionsCommentText, discussionsTopicText, discussionsOnTopicText,
            discussionsTopicTitle, contentTitle, contentSeeAllText, contentEmptyText, contentUploadText,
            contentNameText, contentAuthorText, detailsTitle, descriptionTitle, descriptionValue, descriptionText,
            pollsTitle, pollsSeeAllText, pollsEmptyText, pollsQuestionText;
}
