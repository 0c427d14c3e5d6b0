package app.video;

import I0.A_2;
import I0.e_2;

import N0.h_2;

import videomodels.VideoMeeting;

/**
 * Writes one meeting through the repository's DAO and is meant to run on a write executor. Mode 0
 * passes the meeting to state's B. Any other mode binds it into a statement taken from delegate.
 */
public final class TransactionTask implements Runnable {
    public final int mode;
    public final VideoMeetingsRepository owner;
    public final VideoMeeting item;

    public TransactionTask(VideoMeetingsRepository videoMeetingsRepository, VideoMeeting videoMeeting, int i) {
        this.mode = i;
        this.owner = videoMeetingsRepository;
        this.item = videoMeeting;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        VideoMeetingsRepository str = this.owner;
        VideoMeeting j = this.item;
        switch (mode) {
        case 0:
            {
                VideoMeetingDao videoMeetingDao = str.videoMeetingDao;
                ((A_2) videoMeetingDao.database).b();
                ((A_2) videoMeetingDao.database).c();
                // o() is reached only if the write returns normally. f() runs in every case, so a
                // throwing write skips o() but still ends with f().
                try {
                    ((e_2) videoMeetingDao.state).B(j);
                    ((A_2) videoMeetingDao.database).o();
                } finally {
                    ((A_2) videoMeetingDao.database).f();
                }
                return;
            }
        default:
            {
                VideoMeetingDao videoMeetingDao = str.videoMeetingDao;
                ((A_2) videoMeetingDao.database).b();
                ((A_2) videoMeetingDao.database).c();
                try {
                    e_2 adapter = (e_2) videoMeetingDao.delegate;
                    h_2 statement = adapter.c();
                    // The statement always goes back to the adapter through w(), even when binding
                    // or m() throws.
                    try {
                        adapter.A(statement, j);
                        statement.m();
                    } finally {
                        adapter.w(statement);
                    }
                    ((A_2) videoMeetingDao.database).o();
                } finally {
                    ((A_2) videoMeetingDao.database).f();
                }
                return;
            }
        }
    }
}
