/*
 * View model that gives each screen the one process-wide VideoMeetingsRepository and creates it
 * lazily when the first view model is constructed.
 */
package app.video;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

/**
 * Gives screens the shared VideoMeetingsRepository (created with the first view model).
 */
public final class VideoMeetingViewModel extends AndroidViewModel {
    public final VideoMeetingsRepository repository;

    public VideoMeetingViewModel(Application application) {
        super(application);
        // Locking on the repository class stops two view models created at once from each building
        // their own repository.
        synchronized (VideoMeetingsRepository.class) {
            if (VideoMeetingsRepository.instance == null) {
                VideoMeetingsRepository.instance = new VideoMeetingsRepository(application);
            }
        }
        repository = VideoMeetingsRepository.instance;
    }
}
