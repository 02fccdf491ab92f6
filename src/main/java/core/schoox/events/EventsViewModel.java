package core.schoox.events;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * State of the "contact the instructors" form of an event: the message being typed, the
 * instructors it can go to, whether it can be sent and whether a request is running. The layout's
 * binding observes these and reports typing through onTextChanged.
 */
public class EventsViewModel extends AndroidViewModel {

    private final MutableLiveData<Boolean> sendEnabled = new MutableLiveData<>();
    private final MutableLiveData<String> message = new MutableLiveData<>();
    private final MutableLiveData<EventReceivers> receivers = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();

    public EventsViewModel(@NonNull Application application) {
        super(application);
        sendEnabled.setValue(false);
        loading.setValue(false);
    }

    public MutableLiveData<Boolean> getSendEnabled() {
        return sendEnabled;
    }

    public MutableLiveData<String> getMessage() {
        return message;
    }

    public LiveData<EventReceivers> getReceivers() {
        return receivers;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    /**
     * Sets the instructors the message can go to, as the event's receivers call returns them.
     */
    public void setReceivers(EventReceivers eventReceivers) {
        receivers.setValue(eventReceivers);
        updateSendEnabled();
    }

    /**
     * Called by the binding on every edit of the message field.
     */
    public void onTextChanged(CharSequence text) {
        message.setValue(text == null ? null : text.toString());
        updateSendEnabled();
    }

    /**
     * A message can be sent when it has text other than blanks and at least one instructor is
     * selected.
     */
    private void updateSendEnabled() {
        String text = message.getValue();
        boolean hasText = text != null && text.trim().length() > 0;
        boolean hasReceiver = false;
        EventReceivers current = receivers.getValue();
        if (current != null && current.getReceivers() != null) {
            for (EventOption option : current.getReceivers()) {
                if (option.isActive()) {
                    hasReceiver = true;
                    break;
                }
            }
        }
        sendEnabled.setValue(hasText && hasReceiver);
    }
}
