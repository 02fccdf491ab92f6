package core.schoox.dashboard.employees.curricula_steps;

import android.app.Application;

import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import core.schoox.dashboard.employees.member.MemberDataLoader;
import core.schoox.utils.AppUtils;

/**
 * Combines three independent loads (sections, events, polls) into one steps stream, with a loading
 * flag cleared once enough data has arrived.
 */
public class CurriculumStepsViewModel extends AndroidViewModel {

    private final MutableLiveData<MainParams> mainParams = new MutableLiveData<>();
    private final MutableLiveData<SectionParams> sectionParams = new MutableLiveData<>();
    private final MutableLiveData<PollParams> pollParams = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final MediatorLiveData<CurriculumAllSectionsResponse> steps = new MediatorLiveData<>();

    /**
     * switchMap drops the previous load when new params arrive, so only the latest request's
     * result reaches steps.
     */
    private LiveData<CurriculumAllSectionsData> mainData = Transformations.switchMap(mainParams, new Function<MainParams, LiveData<CurriculumAllSectionsData>>() {
        @Override
        public LiveData<CurriculumAllSectionsData> apply(MainParams params) {
            // The identity map only re-wraps the loader's LiveData; it changes no values.
            return Transformations.map(MemberDataLoader.loadCurriculumSections(
                    params.memberId,
                    params.typeId,
                    params.curriculumId,
                    params.byAdmin,
                    params.sectionId
            ), new Function<CurriculumAllSectionsData, CurriculumAllSectionsData>() {
                @Override
                public CurriculumAllSectionsData apply(CurriculumAllSectionsData input) {
                    return input;
                }
            });
        }
    });

    private LiveData<CurriculumEventsData> coursesData = Transformations.switchMap(sectionParams, new Function<SectionParams, LiveData<CurriculumEventsData>>() {
        @Override
        public LiveData<CurriculumEventsData> apply(SectionParams params) {
            return Transformations.map(
                    MemberDataLoader.loadCurriculumEvents(
                            params.memberId,
                            params.typeId,
                            params.curriculumId,
                            params.byAdmin,
                            params.sectionId,
                            params.progress
                    ), new Function<CurriculumEventsData, CurriculumEventsData>() {
                        @Override
                        public CurriculumEventsData apply(CurriculumEventsData input) {
                            return input;
                        }
                    }
            );
        }
    });

    private LiveData<CurriculumPollsData> pollsData = Transformations.switchMap(pollParams, new Function<PollParams, LiveData<CurriculumPollsData>>() {
        @Override
        public LiveData<CurriculumPollsData> apply(PollParams params) {
            return Transformations.map(
                    MemberDataLoader.loadTpPolls(
                            params.memberId,
                            params.typeId,
                            params.curriculumId,
                            params.byAdmin,
                            params.sectionId
                    ), new Function<CurriculumPollsData, CurriculumPollsData>() {
                        @Override
                        public CurriculumPollsData apply(CurriculumPollsData input) {
                            return input;
                        }
                    }
            );
        }
    });

    public CurriculumStepsViewModel(Application application) {
        super(application);
        // Each of the three sources rebuilds the full response from the current values of all
        // three, so the result is the same whatever order they arrive in.
        steps.addSource(mainData, new Observer<CurriculumAllSectionsData>() {
            @Override
            public void onChanged(CurriculumAllSectionsData mainData) {
                // The field is passed deliberately; the parameter of the same name is only the
                // changed value.
                CurriculumAllSectionsResponse response = buildResponse(
                        CurriculumStepsViewModel.this.mainData,
                        pollsData,
                        coursesData
                );
                // Loading stays true while sections or events are still missing; a null response
                // is still posted to steps.
                if (response != null)
                    loading.l(false);
                steps.l(response);
            }
        });
        steps.addSource(pollsData, new Observer<CurriculumPollsData>() {
            @Override
            public void onChanged(CurriculumPollsData pollsData) {
                CurriculumAllSectionsResponse response = buildResponse(
                        mainData,
                        CurriculumStepsViewModel.this.pollsData,
                        coursesData
                );
                if (response != null)
                    loading.l(false);
                steps.l(response);
            }
        });
        steps.addSource(coursesData, new Observer<CurriculumEventsData>() {
            @Override
            public void onChanged(CurriculumEventsData coursesData) {
                CurriculumAllSectionsResponse response = buildResponse(
                        mainData,
                        pollsData,
                        CurriculumStepsViewModel.this.coursesData
                );
                if (response != null)
                    loading.l(false);
                steps.l(response);
            }
        });
    }

    private CurriculumAllSectionsResponse buildResponse(LiveData<CurriculumAllSectionsData> mainData, LiveData<CurriculumPollsData> pollsData, LiveData<CurriculumEventsData> coursesData) {
        // Sections and events are both required; polls are optional, so a failed or pending poll
        // load never blocks the screen.
        if (mainData.e() == null || coursesData.e() == null)
            return null;
        CurriculumAllSectionsResponse finalResponse = new CurriculumAllSectionsResponse(
                mainData.e().getSections(),
                mainData.e().isMultiLanguage(),
                mainData.e().isLanguage(),
                mainData.e().getGroupProgress()
        );
        // An events section is added only when there is at least one event, using the reserved id
        // that sorts it last.
        if (!coursesData.e().getEvents().isEmpty()) {
            CurriculumSection eventSection = new CurriculumSection();
            eventSection.setCourseSection(false);
            eventSection.setSectionId(CurriculumSection.EVENTS_SECTION_ID);
            eventSection.setName(AppUtils.translate("Events"));
            eventSection.setEvents(coursesData.e().getEvents());
            finalResponse.addSection(eventSection);
        }
        // Polls get their own section with the reserved id one below events, so under ascending
        // order they come just before the events section.
        if (pollsData.e() != null && !pollsData.e().getPolls().isEmpty()) {
            CurriculumSection pollSection = new CurriculumSection();
            pollSection.setCourseSection(false);
            pollSection.setPollSection(true);
            pollSection.setSectionId(CurriculumSection.POLLS_SECTION_ID);
            pollSection.setName(AppUtils.translate("Polls"));
            pollSection.setPolls(pollsData.e().getPolls());
            finalResponse.addSection(pollSection);
        }
        return finalResponse;
    }

    /**
     * Sets loading before issuing the params so observers see true before any result; all three
     * loads restart on every call.
     */
    public void loadCurriculum(long memberId,
                               int typeId,
                               long curriculumId,
                               boolean byAdmin,
                               int sectionId,
                               int progress) {
        loading.l(true);
        // postValue defers delivery to the main thread, and rapid repeat calls may merge into the
        // last set of params.
        mainParams.n(new MainParams(memberId, typeId, curriculumId, byAdmin, sectionId));
        pollParams.n(new PollParams(memberId, typeId, curriculumId, byAdmin, sectionId));
        sectionParams.n(new SectionParams(memberId, typeId, curriculumId, byAdmin, sectionId, progress));
    }

    public MediatorLiveData<CurriculumAllSectionsResponse> getSteps() {
        return steps;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    /**
     * Holds the event-load arguments; only this one carries progress.
     */
    private class SectionParams {

        private final long memberId;
        private final int typeId;
        private final long curriculumId;
        private final boolean byAdmin;
        private final int sectionId;
        private final int progress;

        public SectionParams(long memberId, int typeId, long curriculumId, boolean byAdmin, int sectionId, int progress) {
            this.memberId = memberId;
            this.typeId = typeId;
            this.curriculumId = curriculumId;
            this.byAdmin = byAdmin;
            this.sectionId = sectionId;
            this.progress = progress;
        }
    }

    private class PollParams {
        private final long memberId;
        private final int typeId;
        private final long curriculumId;
        private final boolean byAdmin;
        private final int sectionId;

        public PollParams(long memberId, int typeId, long curriculumId, boolean byAdmin, int sectionId) {
            this.memberId = memberId;
            this.typeId = typeId;
            this.curriculumId = curriculumId;
            this.byAdmin = byAdmin;
            this.sectionId = sectionId;
        }
    }

    private class MainParams {

        private final long memberId;
        private final int typeId;
        private final long curriculumId;
        private final boolean byAdmin;
        private final int sectionId;

        public MainParams(long memberId, int typeId, long curriculumId, boolean byAdmin, int sectionId) {
            this.memberId = memberId;
            this.typeId = typeId;
            this.curriculumId = curriculumId;
            this.byAdmin = byAdmin;
            this.sectionId = sectionId;
        }
    }
}
