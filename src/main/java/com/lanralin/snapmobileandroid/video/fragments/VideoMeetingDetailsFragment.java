/*
 * Shows one meeting's details: title, number and type, a start-time text, duration and an optional
 * collapsible description, with addParticipantView building one row per participant. Past start
 * times become relative text through getTimeAgo. Future ones become today, tomorrow or a full
 * weekday-and-month date through getTodayTomorrowOrDate, ending in formatTimeOfDay's 12-hour time.
 * An activity-scoped VideoMeetingViewModel is observed from onCreate and asked to load the meeting
 * at the end of onCreateView. onResume adds owner-only toolbar items and publishes the fragment in
 * the static instance field, and onPause removes those items and clears the field.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import com.lanralin.snapmobileandroid.fragments.ImageLoadListener;

import validation.PhoneNumberValidator;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.transition.MaterialSharedAxis;
import com.google.gson.internal.f_2;

import de.hdodenhof.circleimageview.CircleImageView;

import app.session.UserSession;

import app.dialogs.ClickAction;

import app.settings.FragmentUiTask;

import logging.Logger2;

import app.text.StringFormatter;

import app.video.MeetingDataSource;
import app.video.VideoMeetingViewModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.linphone.LinphoneActivity;

import callcenter.CallStateObserver;

import videomodels.MeetingParticipant;
import videomodels.VideoMeeting;

public class VideoMeetingDetailsFragment extends Fragment {
    /**
     * Non-null only between onResume and onPause, pointing at the resumed fragment.
     */
    public static VideoMeetingDetailsFragment instance;

    public VideoMeeting meeting;

    public TextView title;
    public TextView info;
    public TextView date;
    public TextView duration;
    public TextView description;
    public ImageView expand;
    public LinearLayout participants;
    public View divider;


    public boolean expanded = false;
    /**
     * Obtained through the activity's ViewModelProvider, so it is shared with other fragments of
     * the same activity.
     */
    public VideoMeetingViewModel viewModel;

    /**
     * Shows the full description: it hides the expand control, lifts the line limit, resets the
     * text and sets 16 dp side margins and 12 dp top and bottom margins through dpToPx. It needs
     * onCreateView to have filled the view fields.
     */
    public static void expandDescription(VideoMeetingDetailsFragment fragment) {
        fragment.expand.setVisibility(View.GONE);
        fragment.description.setMaxLines(Integer.MAX_VALUE);
        fragment.description.setText(fragment.meeting.getDescription());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fragment.description.getLayoutParams();
        layoutParams.setMargins(
                (int) fragment.dpToPx(16),
                (int) fragment.dpToPx(12),
                (int) fragment.dpToPx(16),
                (int) fragment.dpToPx(12)
        );
        fragment.description.setLayoutParams(layoutParams);
    }

    public final void addParticipantView(MeetingParticipant participant) {
        try {
            // Inflated with the participants list as parent only for layout parameters; addView at
            // the end attaches it, so an exception before that adds no partial row.
            View participantView = getLayoutInflater().inflate(2131558600, this.participants, false);

            String username = participant.displayName;
            String title = participant.tag;
            String subtitle = participant.detail;
            TextView mainTitle = participantView.findViewById(2131362251);
            TextView mainSubtitle = participantView.findViewById(2131362249);
            TextView titleTag = participantView.findViewById(2131362252);
            CircleImageView avatar = participantView.findViewById(2131362248);

            mainTitle.setText(username);
            titleTag.setText(title);
            // Texts are set before the Glide request below, which shows the placeholder until the
            // avatar loads and hands mainSubtitle to its listener.
            mainSubtitle.setText(subtitle);

            ((RequestBuilder) Glide.with(requireContext()).load(participant.avatarUrl)
                    .placeholder(2131099807))
                    .listener(new ImageLoadListener(this, 8, mainSubtitle)).into(avatar);

            participantView.setOnClickListener(new app.snackbar.ActionClickListener(this, 13, participant));

            this.participants.addView(participantView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Scales by densityDpi / 160 (DENSITY_DEFAULT): at 480 dpi the factor is 3, so 16 dp becomes
     * 48 px. The float cast keeps fractional factors such as 1.5 at 240 dpi.
     */
    public final float dpToPx (float dp) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    public final String formatTimeOfDay(Calendar calendar) {
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // 12-hour display: hours above 12 lose 12, so 14 becomes "2". Hour 0 shows as 12 and hours
        // 1 to 12 are kept as they are.
        String formattedTime = StringFormatter.concat("" + (hour == 0 ? 12 : hour <= 12 ? hour : hour - 12), ":");
        // Minutes under 10 get a leading zero, so 0:07 becomes "12:07" and 14:05 becomes "2:05"
        // before the suffix is added.
        int min = calendar.get(Calendar.MINUTE);
        formattedTime = StringFormatter.builderOf(formattedTime)
                .append(min < 10 ? (Object) StringFormatter.concat("0", min) : (Object) Integer.valueOf(min))
                .toString();
        // Hours before 12 take the first suffix string and later hours the second. Both are
        // lowercased in the default locale.
        if (hour < 12) {
            formattedTime = StringFormatter.builderOf(formattedTime, " ").append(getString(2131951695).toLowerCase(Locale.getDefault())).toString();
        } else {
            formattedTime = StringFormatter.builderOf(formattedTime, " ").append(getString(2131952575).toLowerCase(Locale.getDefault())).toString();
        }
        return formattedTime;
    }

    /**
     * Picks the first unit under its limit: under one minute, under one hour, under 24 hours,
     * under 7 days, under 5 weeks, else an MM/dd/yy date. Counts are truncated, so 90 minutes
     * (5,400,000 ms) gives hours 1.5 and the single-hour text.
     */
    private String getTimeAgo(long time, Context context) {
        String timeAgo = "Just now";
        try {
            Date pastDate = new Date(time);
            long diff = new Date().getTime() - pastDate.getTime();
            // Whole minutes mod 60 from long division, while the other units stay fractional. A
            // future time makes diff negative, so both tests of the first branch pass.
            float minutes = diff / 60000L % 60L;
            float millis = diff;
            float hours = millis / 3.6E06F;
            float days = millis / 8.64E07F;
            float weeks = millis / 6.048E08F;
            // Without a context, the first branch keeps the initial literal and the other branches
            // fall back to English literals.
            if (hours < 1.0F && minutes < 1.0F) {
                if (context != null) {
                    timeAgo = context.getResources().getString(2131952232);
                }
            } else if (hours < 1.0F) {
                int count = (int) minutes;
                timeAgo = count == 1 ? (context != null ? context.getResources().getString(2131952524) : "1 minute ago")
                        : count + (context != null ? " " + context.getResources().getString(2131952974) : " minutes ago");
            } else if (hours < 24.0F) {
                int count = (int) hours;
                timeAgo = count == 1 ? (context != null ? context.getResources().getString(2131952523) : "1 hour ago")
                        : count + (context != null ? " " + context.getResources().getString(2131952973) : " hours ago");
            } else if (days < 7.0F) {
                int count = (int) days;
                timeAgo = count == 1 ? (context != null ? context.getResources().getString(2131952522) : "1 day ago")
                        : count + (context != null ? " " + context.getResources().getString(2131952972) : " days ago");
            } else if (weeks < 5.0F) {
                int count = (int) weeks;
                timeAgo = count == 1 ? (context != null ? context.getResources().getString(2131952525) : "1 week ago")
                        : count + (context != null ? " " + context.getResources().getString(2131952975) : " weeks ago");
            } else {
                // SimpleDateFormat with only a pattern uses the default locale and time zone.
                timeAgo = new SimpleDateFormat("MM/dd/yy").format(pastDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (context != null) {
                timeAgo = context.getResources().getString(2131952232);
            }
        }
        return timeAgo;
    }

    /**
     * Compares the target's year, month and day of month with today, then with tomorrow, and a
     * match returns a word, ", " and the time. Otherwise it builds the weekday name, month name,
     * day of month, year, a joining word and the time.
     */
    private String getTodayTomorrowOrDate(long time) {
        Calendar.Builder calendarBuilder = new Calendar.Builder();
        calendarBuilder.setInstant(time);
        calendarBuilder.setTimeZone(TimeZone.getDefault());
        Calendar calendar = calendarBuilder.build();
        Calendar now = Calendar.getInstance();
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        // Debug output only; these formatted dates do not feed the result.
        Logger2.debug("isToday",
                "Now: " + dateFormat.format(Date.from(now.toInstant())) + ", "
                + dateFormat.format(Date.from(calendar.toInstant())));
        if (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                && calendar.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
            return StringFormatter.builderOf(StringFormatter.concat(getString(2131952893), ", ")).append(formatTimeOfDay(calendar)).toString();
        }
        DateFormat tomorrowFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        Logger2.debug("isTomorrow",
                "Now: " + tomorrowFormat.format(Date.from(now.toInstant())) + ", "
                + tomorrowFormat.format(Date.from(calendar.toInstant())));
        Calendar tomorrow = Calendar.getInstance();
        // Calendar.add rolls month and year over, so a target on the first day of the next month
        // or year still matches tomorrow.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        if (calendar.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == tomorrow.get(Calendar.MONTH)
                && calendar.get(Calendar.DAY_OF_MONTH) == tomorrow.get(Calendar.DAY_OF_MONTH)) {
            return StringFormatter.builderOf(StringFormatter.concat(getString(2131952897), ", ")).append(formatTimeOfDay(calendar)).toString();
        }
        StringBuilder dateBuilder = new StringBuilder("");
        String dayName;
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); default leaves an empty name.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case 1:
                dayName = getString(2131951631);
                break;
            case 2:
                dayName = getString(2131951626);
                break;
            case 3:
                dayName = getString(2131951633);
                break;
            case 4:
                dayName = getString(2131951634);
                break;
            case 5:
                dayName = getString(2131951632);
                break;
            case 6:
                dayName = getString(2131951620);
                break;
            case 7:
                dayName = getString(2131951629);
                break;
            default:
                dayName = "";
                break;
        }
        StringBuilder withDay = StringFormatter.builderOf(StringFormatter.concat(dateBuilder, dayName, ", "));
        String monthName;
        // MONTH is zero-based, 0 to 11.
        switch (calendar.get(Calendar.MONTH)) {
            case 0:
                monthName = getString(2131951621);
                break;
            case 1:
                monthName = getString(2131951619);
                break;
            case 2:
                monthName = getString(2131951624);
                break;
            case 3:
                monthName = getString(2131951616);
                break;
            case 4:
                monthName = getString(2131951625);
                break;
            case 5:
                monthName = getString(2131951623);
                break;
            case 6:
                monthName = getString(2131951622);
                break;
            case 7:
                monthName = getString(2131951617);
                break;
            case 8:
                monthName = getString(2131951630);
                break;
            case 9:
                monthName = getString(2131951628);
                break;
            case 10:
                monthName = getString(2131951627);
                break;
            case 11:
                monthName = getString(2131951618);
                break;
            default:
                monthName = "";
                break;
        }
        // Result shape: "<weekday>, <month> <day>, <year> <word> <time>". dateBuilder adds nothing
        // because it starts empty.
        return StringFormatter.builderOf(StringFormatter.builderOf(StringFormatter.builderOf(
                StringFormatter.concat(withDay, monthName, " ")).append(calendar.get(Calendar.DAY_OF_MONTH)).append(", ")
                .toString()).append(calendar.get(Calendar.YEAR)).append(" ").append(getString(2131951734)).append(" ")
                .toString()).append(formatTimeOfDay(calendar)).toString();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null and hold "meeting", or this throws before the view model
        // is set up.
        meeting = (VideoMeeting) getArguments().getSerializable("meeting");
        // Observers are bound to this fragment's lifecycle and registered once per fragment
        // instance, not once per view creation.
        viewModel = (VideoMeetingViewModel) new ViewModelProvider(requireActivity()).get(VideoMeetingViewModel.class);
        ((MeetingDataSource) viewModel.repository.dataSource).meetingData.observe(this, new CallStateObserver(this, 0));
        viewModel.repository.getUpdates().observe(this, new CallStateObserver(this, 1));

        setEnterTransition(new MaterialSharedAxis(0, true));
        setReturnTransition(new MaterialSharedAxis(0, false));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(2131558567, viewGroup, false);

        title = view.findViewById(2131362848);
        info = view.findViewById(2131362835);
        date = view.findViewById(2131362845);
        duration = view.findViewById(2131362819);
        description = view.findViewById(2131362817);
        expand = view.findViewById(2131362458);
        expand.setOnClickListener(new ClickAction(23, this));

        participants = view.findViewById(2131362834);

        divider = view.findViewById(2131363262);

        // An empty name falls back to the meeting type, with "presentation" replaced by "Webinar",
        // passed through hyphenate; getName must be non-null.
        String title = meeting.getName().equals("") ? PhoneNumberValidator.hyphenate(meeting.getType().equals("presentation") ? "Webinar" : meeting.getType()) :
                meeting.getName();
        this.title.setText(title);

        String parts = " \u00B7 ";
        // meetingNumber is used when above -1, otherwise meetingId. For number 42 and type
        // "presentation" the text is "42 · " followed by hyphenate of "Webinar".
        String infoText = meeting.meetingNumber > -1 ? meeting.meetingNumber + parts : meeting.meetingId + parts;
        String sub = PhoneNumberValidator.hyphenate(meeting.getType().equals("presentation") ? "Webinar" : meeting.getType());
        infoText = infoText + sub;
        info.setText(infoText);

        // The past test uses getStartTime, while the future branch formats updatedStart when it is
        // non-zero and start otherwise.
        String dateText = meeting.getStartTime() < System.currentTimeMillis() ? getTimeAgo(meeting.getStartTime(), getContext()) : getTodayTomorrowOrDate(meeting.updatedStart != 0 ? meeting.updatedStart : meeting.start);
        date.setText(dateText);

        // duration is in minutes: 135 gives "2 <hours>, 15 <minutes>", 120 gives only the hours
        // part, and 45 or 0 give only the minutes part.
        int hours = (int) (meeting.duration / 60);
        int minutes = meeting.duration % 60;
        String minutesText = minutes + " " + getString(2131952360);
        String hoursText = hours + " " + getString(2131952177);
        duration.setText(hours != 0 ? minutes == 0 ? hoursText : hoursText + ", " + minutesText : minutesText);


        // A fallback string fills an empty description, but the block below then hides the whole
        // description area.
        String descriptionText = meeting.getDescription() != null && !meeting.getDescription().equals("") ? meeting.getDescription() : getString(2131952470);
        description.setText(descriptionText);
        // View.post queues the task to run later on the UI thread instead of inside onCreateView.
        description.post(new FragmentUiTask(24, this));

        boolean hasDescription = meeting.getDescription() != null && !meeting.getDescription().equals("");
        if (!hasDescription) {
            divider.setVisibility(View.GONE);
            expand.setVisibility(View.GONE);
            description.setVisibility(View.GONE);
        }

        // LiveData observers from onCreate deliver only once the fragment is started, which is
        // after this view exists.
        viewModel.repository.loadMeeting(meeting);

        return view;
    }

    @Override
    public final void onPause() {
        // The cast requires a LinphoneActivity host. The navigation icon is cleared and the two
        // items whose titles onResume sets are removed, so the next onResume inflation does not
        // stack a second copy.
        Toolbar toolbar = ((LinphoneActivity) requireActivity()).B;
        if (toolbar != null) toolbar.setNavigationIcon(null);

        LinphoneActivity activity = (LinphoneActivity) requireActivity();
        Toolbar toolbarCopy = activity.B;
        if (toolbarCopy != null) {
            toolbarCopy.getMenu().removeItem(2131362419);
            activity.B.getMenu().removeItem(2131362332);
        }

        VideoMeetingDetailsFragment.instance = null;
        super.onPause();
    }

    @Override
    public final void onResume() {
        // Host calls run on every resume, before the owner check.
        LinphoneActivity activity = (LinphoneActivity) requireActivity();
        activity.o0();
        activity.m0("");


        // Only owners, matched by owners.contains with the session user, get the menu; others see
        // no extra items.
        if (meeting != null && meeting.owners != null && meeting.owners.contains(UserSession.getUser())) {
            LinphoneActivity activity1 = (LinphoneActivity) requireActivity();
            Toolbar toolbar = activity1.B;
            if (toolbar != null) {
                toolbar.inflateMenu(2131689489);
                activity1.B.setOnMenuItemClickListener(new f_2(25, activity1));

                // Each title is four spaces plus the label, with an ImageSpan over the first
                // character, so the icon takes the first space and three spaces pad it from the
                // text. findItem assumes the inflated menu holds both ids.
                if (activity1.B.getMenu().size() > 0) {
                    ImageSpan deleteSpan = new ImageSpan(activity1, 2131230879);
                    SpannableString deleteText = new SpannableString("    " + activity1.getResources().getString(2131952054));
                    deleteText.setSpan(deleteSpan, 0, 1, 0);
                    activity1.B.getMenu().findItem(2131362419).setTitle(deleteText);

                    ImageSpan editSpan = new ImageSpan(activity1, 2131231058);
                    SpannableString editText = new SpannableString("    " + activity1.getResources().getString(2131951981));
                    editText.setSpan(editSpan, 0, 1, 0);
                    activity1.B.getMenu().findItem(2131362332).setTitle(editText);
                }
            }
        }

        VideoMeetingDetailsFragment.instance = this;
        super.onResume();
    }
}
