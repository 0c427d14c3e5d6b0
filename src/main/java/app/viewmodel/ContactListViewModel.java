/*
 * Holds a screen's contact lists as LiveData: contacts comes from a ContactPresenter built with
 * the application, and the other seven MutableLiveData start with no value until callers set them.
 * The static mergeContacts joins up to four source lists and sortContacts orders the result;
 * neither of them reads or writes the view model's fields.
 */
package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lanralin.snapmobileandroid.objects.ContactComparator;

import java.util.ArrayList;
import java.util.List;

import app.dao.ContactPresenter;
import logging.Logger2;

public final class ContactListViewModel extends AndroidViewModel {

    public final ContactPresenter repository;
    public final LiveData contacts;
    public final MutableLiveData phoneContacts;
    public final MutableLiveData serverContacts;
    public final MutableLiveData savedContacts;
    public final MutableLiveData sharedContacts;
    public final MutableLiveData mergedContacts;
    public final MutableLiveData filteredContacts;
    public final MutableLiveData errorMessage;

    public ContactListViewModel(Application application) {
        super(application);
        this.repository = new ContactPresenter(application);
        this.contacts = (LiveData) repository.liveData;
        this.phoneContacts = new MutableLiveData();
        this.serverContacts = new MutableLiveData();
        this.savedContacts = new MutableLiveData();
        this.sharedContacts = new MutableLiveData();
        this.mergedContacts = new MutableLiveData();
        this.filteredContacts = new MutableLiveData();
        this.errorMessage = new MutableLiveData();
    }

    /**
     * Builds a new list in the order phone, server, saved, shared, skipping null arguments and
     * keeping duplicates; the input lists are left unchanged. Two phone and three saved contacts
     * give five entries. If all four are null or empty, it returns an empty list and skips
     * sorting.
     */
    public static ArrayList mergeContacts(List list, ArrayList arrayList, ArrayList arrayList2, ArrayList arrayList3) {
        ArrayList arrayList4 = new ArrayList();
        if (list != null) {
            arrayList4.addAll(list);
            Logger2.log("ContactFragmentViewModel", "Adding " + list.size() + " phone contacts to the list, now size is " + arrayList4.size());
        }
        if (arrayList != null) {
            arrayList4.addAll(arrayList);
            Logger2.log("ContactFragmentViewModel", "Adding " + arrayList.size() + " server contacts to the list, now size is " + arrayList4.size());
        }
        if (arrayList2 != null) {
            arrayList4.addAll(arrayList2);
            Logger2.log("ContactFragmentViewModel", "Adding " + arrayList2.size() + " saved contacts to the list, now size is " + arrayList4.size());
        }
        if (arrayList3 != null) {
            arrayList4.addAll(arrayList3);
            Logger2.log("ContactFragmentViewModel", "Adding " + arrayList3.size() + " shared contacts to the list, now size is " + arrayList4.size());
        }
        if (!arrayList4.isEmpty()) {
            sortContacts(arrayList4);
        }
        return arrayList4;
    }

    /**
     * Sorts in place twice. Because List.sort is stable, the final order follows
     * ContactComparator(6, true), and contacts it treats as equal keep the order from
     * ContactComparator(1, true). Swapping the two calls would change the result.
     */
    public static void sortContacts(ArrayList arrayList) {
        int size = arrayList.size();
        arrayList.sort(new ContactComparator(1, true));
        Logger2.log("ContactFragmentViewModel", "List size before first name sort: " + size + ", size after: " + arrayList.size());
        int size2 = arrayList.size();
        arrayList.sort(new ContactComparator(6, true));
        Logger2.log("ContactFragmentViewModel", "List size before favorite sort: " + size2 + ", size after: " + arrayList.size());
    }
}
