package presenter;

/**
 * The screen that receives the meetings layout's click actions (MeetingListFragment).
 */
public interface MeetingPresenter {
}
