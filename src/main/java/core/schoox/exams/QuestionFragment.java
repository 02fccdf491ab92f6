package core.schoox.exams;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.IntroVideoDialog;
import core.schoox.ViewIds;
import core.schoox.quick_tour.PhotoPageFragment;
import core.schoox.utils.SchooxUtils;

public class QuestionFragment extends Fragment implements ExamResultsAdapter.OnAnswerActionListener {

	private static float density;

	private View rootView;

	private QuestionFragment host;
	private int academyId;

	private BaseQuestion question;
	private int position;

	// UI
	private TextView numberText;
	private RelativeLayout headerLayout;
	private TextView bodyText;
	private ImageView statusIcon;
	private LinearLayout answerLayout;
	private View divider;
	private RecyclerView recyclerView;
	private FrameLayout linkContainer;
	private ImageView linkIcon;

	private ExamResultsAdapter adapter;

	private NestedScrollView scrollView;

	private int remainingWidth;
	private int maxCharsPerLine;
	private int availableWidth;

	/* ===========================================================
	 * 1) Row helper
	 * =========================================================== */
	private void addRowView(final LinearLayout someView, LinearLayout viewToAttach) {
		someView.addView(viewToAttach);
	}

	/* ===========================================================
	 * 2) Fill EditText
	 * =========================================================== */
	private void fillEditText(final EditText ed, final String text) {
		ed.setText(text);
	}

	/* ===========================================================
	 * 3) Fill-in-the-blank layout
	 * =========================================================== */
	private void layoutWrappedText(LinearLayout layout, FillBlankQuestion q, MultiSelectResponse response) {

		// Each bracketed marker such as "[x]" is one blank. The non-greedy match stops at the
		// first "]", so "a [x] b [y] c" splits into "a ", " b ", " c", and a blank goes between
		// each pair of neighbouring parts.
		String[] parts = q.getTextWithBlanks().split("\\[.*?]");

		int blankCount = q.getBlankCount();
		for (String part : parts) {
			if (part.equals("")) {
			}
		}

		// All text pieces share these params, so every text view on a row is 34dp high and
		// vertically centred.
		RelativeLayout.LayoutParams rrParent = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								dp(34));
		rrParent.addRule(RelativeLayout.CENTER_VERTICAL, -1);

		layout.setPadding(0, 0, 0, 0);

		// Screen width in pixels, less a 22dp margin and, when a side panel is on screen, a
		// further 330dp. The result is the width one row of the answer may use.
		Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;

		this.availableWidth = width - SchooxUtils.dpToPxForContext(getActivity(), 22);
		if (getActivity().findViewById(ViewIds.sidePanel) != null)
			this.availableWidth -= SchooxUtils.dpToPxForContext(getActivity(), 330);

		// figure max chars per line
		TextView tempTv = createTextView();
		Paint paint = tempTv.getPaint();
		paint.setTextSize(SchooxUtils.dpToPxForContext(getActivity(), 15));
		this.maxCharsPerLine = 1;

		for (int i = 1; i <= 457; i++) {
			float textWidth = paint.measureText("xyza89abcd efghijk lmnop1323qrstu456 vwxyz789abcdef ghijklmNOp1323qrStU456 vwxYz789 AbCdEfGhIjK lMnOp1323 QrStU456 vWxYz789 AbCdEfGhIjK lMnOp1323 QrStU456 vWxYz789 AbCdEfGhIjK lMnOp1323 QrStU456 vWxYz789 ABCDEFGHIJKLMNOPQRTSUVWXYZabcdefghijklmnopqrstuvwxyz13234567890ABCDEFGHIJKLMNOPQRTSUVWXYZabcdefghijklmnopqrstuvwxyz13234567890ABCDEFGHIJKLMNOPQRTSUVWXYZabcdefghijklmnopqrstuvwxyz132334567890ABCDEFGHIJKLMNOPQRTSUVWXYZabcdefghijklmnopqrstuvwxyz13234567890",
							0,
							i);

			if (textWidth > availableWidth)
				break;

			maxCharsPerLine++;
		}

		LinearLayout row = createRowLayout();
		row.setOrientation(LinearLayout.HORIZONTAL);

		resetWidth();

		TextView widthProbe = createTextView();
		widthProbe.setLayoutParams(rrParent);

		int blankSequence = 0;

		for (int i = 0; i < parts.length; i++) {
			String piece = parts[i];

			// Each line break becomes a stand-alone "###" token, so splitting on spaces turns it
			// into a forced row break.
			piece = piece.replace("\r\n", " ### ");
			piece = piece.replace("\r", " ### ");
			piece = piece.replace("\n", " ### ");
			String[] tokens = piece.split(" ");

			for (String token : tokens) {

				// forced line break
				if (token.equalsIgnoreCase("###")) {
					// The current row is committed before a new one starts, so a break at the
					// start of a piece leaves an empty row.
					addRowView(layout, row);
					row = createRowLayout();
					resetWidth();
				}

				// fits in current line
				else if (fitsRemaining(token)) {
					TextView t = createTextView();
					t.setText(token + " ");
					t.setLayoutParams(rrParent);
					row.addView(t);
					consumeWidth(token);
				}

				// new line needed
				else {
					addRowView(layout, row);
					row = createRowLayout();
					resetWidth();

					if (fitsLine(token)) {
						TextView t = createTextView();
						t.setText(token + " ");
						t.setLayoutParams(rrParent);
						row.addView(t);
						consumeWidth(token);
					}

					// token must be chunked
					else {

						// Here remainingWidth has just been reset to maxCharsPerLine, so the first
						// chunk fills a whole row. With a 50-char token and 20 chars per row:
						// remain = 30, loops = 30/20 + 2 = 3. The chunks are [0,20) with "-",
						// [20,40) with "-", then [40,60) clipped to [40,50) with no hyphen.
						int remain = token.length() - remainingWidth;
						int loops = (remain / maxCharsPerLine) + 1 + 1;

						int startIdx = 0;
						int endIdx = remainingWidth;

						for (int pieceIndex = 0; pieceIndex < loops; pieceIndex++) {

							TextView t = createTextView();
							String suffix = "-";

							// The last chunk is clipped to the token end, carries no hyphen, and
							// stays on the open row. The row's remaining room then counts only
							// that chunk.
							if (endIdx > token.length()) {
								suffix = "";
								endIdx = token.length();
								remainingWidth = maxCharsPerLine - (endIdx - startIdx);
							}

							t.setText(token.subSequence(startIdx, endIdx) + suffix);
							t.setLayoutParams(rrParent);
							row.addView(t);

							if (suffix.equals("")) {
								remainingWidth = maxCharsPerLine - (endIdx - startIdx);
							}

							else {
								// A hyphenated chunk closes its row and the next chunk takes the
								// following maxCharsPerLine characters.
								int newEnd = maxCharsPerLine + endIdx;
								addRowView(layout, row);
								row = createRowLayout();
								startIdx = endIdx;
								endIdx = newEnd;
							}
						}
					}
				}
			}

			// MAKE NON-LAST piece insert an input
			if (i < parts.length - 1) {

				// An input box counts as 25 characters of row width.
				if (hasRoomForInput()) {

					EditText input1 = createEditText();
					// The view id doubles as the blank's index into the response's selections
					// array, counting from 0 in text order.
					input1.setId(blankSequence++);

					// The selections array is widened to blankCount and earlier answers are kept.
					// The box's text is then written back, so each shown blank has a non-null
					// entry.
					if (response != null) {
						if (response.getSelections() == null)
							response.setSelections(new String[blankCount]);

						if (response.getSelections().length < blankCount) {
							String[] arr = new String[blankCount];

							for (int a = 0; a < response.getSelections().length; a++)
								arr[a] = response.getSelections()[a];

							response.setSelections(arr);
						}

						// A missing or out-of-range entry is logged and shown as an empty box.
						try {
							fillEditText(input1, response.getSelections()[input1.getId()]);
						} catch (Exception e) {
							SchooxUtils.logError(e);
							fillEditText(input1, "");
						}
						response.getSelections()[input1.getId()] = input1.getText().toString();
					}

					RelativeLayout.LayoutParams rr = new RelativeLayout.LayoutParams(dp(100), dp(34));
					rr.addRule(RelativeLayout.CENTER_VERTICAL, -1);
					input1.setLayoutParams(rr);

					row.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(34)));
					row.addView(input1);
					TextView t = createTextView();
					t.setText(" ");
					t.setLayoutParams(rrParent);
					row.addView(t);
					consumeInputWidth(true);
				}

				else {

					// With too little room left, the input starts a fresh row.
					addRowView(layout, row); // commit and new line before input
					row = createRowLayout();
					resetWidth();

					EditText input2 = createEditText();
					input2.setId(blankSequence++);

					if (response != null) {
						if (response.getSelections() == null)
							response.setSelections(new String[blankCount]);

						if (response.getSelections().length < input2.getId() + 1) {
							for (int v = response.getSelections().length - 1;
								 v < input2.getId() + 1;
								 v++)
								response.getSelections()[v] = "";
						}

						try {
							fillEditText(input2, response.getSelections()[input2.getId()]);
						} catch (Exception e) {
							fillEditText(input2, "");
						}

						response.getSelections()[input2.getId()] = input2.getText().toString();
					}
					RelativeLayout.LayoutParams rr = new RelativeLayout.LayoutParams(dp(100), dp(34));
					rr.addRule(RelativeLayout.CENTER_VERTICAL, -1);
					input2.setLayoutParams(rr);

					row.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(34)));
					row.addView(input2);
					TextView t = createTextView();
					t.setText(" ");
					t.setLayoutParams(rrParent);
					row.addView(t);
					consumeInputWidth(true);
				}
			}
		}

		addRowView(layout, row); // final commit
	}

	/* ===========================================================
	 * 4) View factories
	 * =========================================================== */
	private EditText createEditText() {

		EditText editText = new EditText(getContext());

		editText.setPadding(
							SchooxUtils.dpToPxForContext(getContext(), 4),
							0,
							SchooxUtils.dpToPxForContext(getContext(), 4),
							0);

		editText.setGravity(Gravity.CENTER_VERTICAL);
		editText.setLines(1);
		editText.setMaxLines(1);
		editText.setSingleLine();
		editText.setTextSize(15);
		editText.setCursorVisible(true);
		editText.setTextColor(getResources().getColor(ColorIds.blankInputText));
		editText.setEnabled(false);

		editText.setBackgroundResource(DrawableIds.blankInputBackground);

		return editText;
	}

	private LinearLayout createRowLayout() {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		return row;
	}

	private TextView createTextView() {
		TextView t = new TextView(getContext());
		t.setLineSpacing(0, 1.6f);
		t.setSingleLine(true);
		t.setMaxLines(1);
		t.setGravity(Gravity.CENTER_VERTICAL);
		t.setTextSize(15);
		t.setTextColor(Color.rgb(39, 39, 39));
		return t;
	}

	/* ===========================================================
	 * 5) Header + RecyclerView
	 * =========================================================== */
	private void bindHeader() {
		// Points 99 and 6 are rendered inline as text under an "Answer" heading: the chosen option
		// for 99, the essay text for 6. These types never get the answers list.
		String qText = question.getText();

		if (question.getPoints() == 99 || question.getPoints() == 6) {
			qText += "<br><br>Answer<br><br>";

			if (question.getPoints() == 99) {
				if (question.getResponse() != null &&
								((TrueFalseResponse) question.getResponse()).getSelectedIndices() != null &&
								((TrueFalseResponse) question.getResponse()).getSelectedIndices().size() > 0) {
					// Only the first selected index is shown, and it indexes into getAnswers().
					int ix = ((TrueFalseResponse) question.getResponse()).getSelectedIndices().get(0);
					qText += ((ChoiceOption) question.getAnswers().get(ix)).getText();
				}
			}

			else if (question.getPoints() == 6) {
				if (question.getResponse() != null &&
								((EssayResponse) question.getResponse()).getText() != null) {
					qText += ((EssayResponse) question.getResponse()).getText();
				}
			}
		}

		SchooxUtils.setHtmlTextLinked(bodyText, qText);
		numberText.setText(Integer.toString(position + 1));

		// Status 1 is shown as correct and 2 as wrong. Any other status, or no response, is shown
		// as unanswered.
		if (question.getResponse() != null) {
			int status = question.getResponse().getStatus();
			if (status == 1) {
				numberText.setBackgroundResource(DrawableIds.numberCorrectBackground);
				numberText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.statusCorrectText));
				statusIcon.setImageResource(DrawableIds.iconCorrect);
			}

			else if (status == 2) {
				numberText.setBackgroundResource(DrawableIds.numberWrongBackground);
				numberText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.statusWrongText));
				statusIcon.setImageResource(DrawableIds.iconWrong);
			}

			else {
				numberText.setBackgroundResource(DrawableIds.numberUnansweredBackground);
				numberText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.statusUnansweredText));
				statusIcon.setImageResource(DrawableIds.iconUnanswered);
			}
		}

		else {
			numberText.setBackgroundResource(DrawableIds.numberUnansweredBackground);
			numberText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.statusUnansweredText));
			statusIcon.setImageResource(DrawableIds.iconUnanswered);
		}

		bindLink(question);
	}

	private void setupRecycler() {
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(llm);
		// The question's answers list is changed in place. This check keeps the header sentinel
		// from being inserted again when the view is rebuilt. An empty answers list throws here
		// and counts as "no header yet".
		boolean checkVal = true;
		try {
			checkVal = !question.getAnswers().get(0).getLabel()
							.equals("***###HEADER###***");
		} catch (Exception e) {
			checkVal = true;
		}
		// Type 5 never gets a header row.
		if (question.getPoints() != 5 && checkVal) {

			ExamItem header;
			// The header id tells the adapter which header to draw: -2 for types 3 and 4, -1 for
			// types 1 and 2, MIN_VALUE for the rest.
			if (question.getPoints() == 3 || question.getPoints() == 4) {
				header = new ChoiceOption();
				header.setId(-2);
			}
			else if (question.getPoints() == 1 || question.getPoints() == 2) {
				header = new ChoiceOption();
				header.setId(-1);
			}
			else {
				header = new ChoiceOption();
				header.setId(Integer.MIN_VALUE);
			}

			header.setLabel("***###HEADER###***");

			question.getAnswers().add(0, header);
		}

		// Type 4 also lays out the fill-in-the-blank text above the list.
		if (question.getPoints() == 4) {
			layoutWrappedText(answerLayout,
							  (FillBlankQuestion) question,
							  (MultiSelectResponse) ((FillBlankQuestion) question).getResponse());
		}

		adapter = new ExamResultsAdapter(getContext(), question, host);
		recyclerView.setAdapter(adapter);
	}

	/* ===========================================================
	 * 6) small helpers
	 * =========================================================== */
	private boolean fitsRemaining(String token) {
		return token.length() <= remainingWidth;
	}

	private boolean fitsLine(String token) {
		return token.length() <= maxCharsPerLine;
	}

	private void consumeWidth(String token) {
		remainingWidth -= (token.length() + 1);
	}

	private void consumeInputWidth(boolean ok) {
		remainingWidth -= 25;
	}

	private boolean hasRoomForInput() {
		return remainingWidth >= 25;
	}

	private void resetWidth() {
		remainingWidth = maxCharsPerLine;
	}

	/* ===========================================================
	 * 7) click listeners
	 * =========================================================== */
	private View.OnClickListener urlClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String url = (String) v.getTag();
			if (url != null) {
				onPreviewClick(url);
			}
		}
	};

	private View.OnClickListener videoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String url = (String) v.getTag();
			if (url != null) {
				onDownloadClick(url);
			}
		}
	};

	/**
	 * The question travels as a Serializable in the arguments, so the fragment works on its own
	 * deserialized copy.
	 */
	public static QuestionFragment newInstance(int academyId, BaseQuestion question, int pos) {

		Bundle args = new Bundle();
		QuestionFragment fragment = new QuestionFragment();

		args.putInt("academyId", academyId);
		args.putSerializable("question", question);
		args.putInt("position", pos);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}

	/**
	 * A non-empty comment wins over a hint. The comment opens the video dialog and the hint opens
	 * the image preview, and each view tag carries its value to the listener.
	 */
	private void bindLink(BaseQuestion exam) {
		if (exam.getComment() != null && !exam.getComment().isEmpty()) {
			linkContainer.setVisibility(View.VISIBLE);
			linkIcon.setImageDrawable(
							ContextCompat.getDrawable(getActivity(), DrawableIds.iconVideo));
			linkContainer.setOnClickListener(videoClickListener);
			linkContainer.setTag(exam.getComment());
		}

		else if (exam.getHint() != null && !exam.getHint().isEmpty()) {
			linkIcon.setImageDrawable(
							ContextCompat.getDrawable(getActivity(), DrawableIds.iconAttachment));
			linkContainer.setOnClickListener(urlClickListener);
			linkContainer.setTag(exam.getHint());
			linkContainer.setVisibility(View.VISIBLE);
		} else {
			linkContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * density is static and set in onCreateView, so dp() returns 0 before any instance has been
	 * created.
	 */
	public int dp(int dp) {
		return (int) (dp * density);
	}

	@Override
	public void onDownloadClick(String url) {
		// The current time is the tag, so each dialog shown gets a distinct fragment tag.
		IntroVideoDialog.newInstance(url, SchooxUtils.translate("video")
			, true).show(host.getActivity().getSupportFragmentManager(), String.valueOf(System.currentTimeMillis()));
	}

	@Override
	public View onCreateView(LayoutInflater i, ViewGroup c, Bundle b) {
		rootView = i.inflate(LayoutIds.fragmentExamQuestion, c, false);
		host = this;

		// Arguments must hold the keys written by newInstance, or the question is null and binding
		// fails.
		academyId = getArguments().getInt("academyId");
		question = (BaseQuestion) getArguments().getSerializable("question");
		position = getArguments().getInt("position");

		density = getResources().getDisplayMetrics().density;

		// find views
		numberText = rootView.findViewById(ViewIds.questionNumber);
		bodyText = rootView.findViewById(ViewIds.questionText);
		statusIcon = rootView.findViewById(ViewIds.questionStatusIcon);
		headerLayout = rootView.findViewById(ViewIds.questionHeader);
		answerLayout = rootView.findViewById(ViewIds.answerContainer);
		divider = rootView.findViewById(ViewIds.divider);
		recyclerView = rootView.findViewById(ViewIds.answersList);
		linkContainer = rootView.findViewById(ViewIds.attachmentContainer);
		linkIcon = rootView.findViewById(ViewIds.attachmentIcon);
		scrollView = rootView.findViewById(ViewIds.questionScroll);

		bindHeader();
		// Types 6 and 99 show their answer in the header text only, so they skip the list.
		if (question.getPoints() != 6 && question.getPoints() != 99) {
			setupRecycler();
			scrollView.scrollTo(0, 0);
		}

		return rootView;
	}

	@Override
	public void onPreviewClick(String filename) {
		Fragment k = new PhotoPageFragment();
		Bundle bnd = new Bundle();
		if (filename != null) {
			bnd.putString("url", filename);
		}
		k.setArguments(bnd);
		FragmentTransaction tr = host.getActivity().getSupportFragmentManager().beginTransaction();
		tr.add(ViewIds.fragmentContainer, k);
		tr.commit();
	}
}
