package com.lanralin.snapmobileandroid.fragments;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Participants of the open conversation for the participants dialog: participantsData is the list
 * of contacts, loadingState true while it is being filled.
 */
public final class ParticipantsViewModel extends ViewModel {
    public final MutableLiveData participantsData = new MutableLiveData();
    public final MutableLiveData loadingState = new MutableLiveData(Boolean.FALSE);
}
