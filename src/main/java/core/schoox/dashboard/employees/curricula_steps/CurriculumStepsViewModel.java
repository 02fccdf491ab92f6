/*
 * Assembles a member's curriculum steps by combining three separate loads: the curriculum's
 * sections, events and polls. loadCurriculum pushes one parameter object into each trigger, and
 * each switchMap starts the matching MemberDataLoader request. The MediatorLiveData steps then
 * rebuilds the whole response whenever any of the three results changes. A response exists only
 * once sections and events have both arrived; polls are added if and when they are there. The
 * loading flag is raised for each request and lowered when a complete response is built.
 */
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
import core.schoox.utils.SchooxUtils;

public class CurriculumStepsViewModel extends AndroidViewModel {

    /**
     * Triggers for the three switchMaps. Each new value, even one equal to the last, leads to a
     * fresh loader call, and its LiveData replaces the previous one as the source.
     */
    private final MutableLiveData<MainParams> mainParams = new MutableLiveData<>();
    private final MutableLiveData<SectionParams> sectionParams = new MutableLiveData<>();
    private final MutableLiveData<PollParams> pollParams = new MutableLiveData<>();
    /**
     * Set true by loadCurriculum and set false only when buildResponse returns a full response. A
     * load that never yields both sections and events leaves it true.
     */
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final MediatorLiveData<CurriculaAllSectionsResponse> steps = new MediatorLiveData<>();

    /**
     * The inner map with an identity function passes the loader's value through unchanged.
     */
    private LiveData<CurriculaAllSectionsData> mainData = Transformations.switchMap(mainParams, new Function<MainParams, LiveData<CurriculaAllSectionsData>>() {
        @Override
        public LiveData<CurriculaAllSectionsData> apply(MainParams params) {
            return Transformations.map(MemberDataLoader.loadCurriculumSections(
                    params.memberId,
                    params.typeId,
                    params.curriculumId,
                    params.byAdmin,
                    params.sectionId
            ), new Function<CurriculaAllSectionsData, CurriculaAllSectionsData>() {
                @Override
                public CurriculaAllSectionsData apply(CurriculaAllSectionsData input) {
                    return input;
                }
            });
        }
    });

    /**
     * Holds the events result. Its request is driven by SectionParams, the only parameter set that
     * includes progress.
     */
    private LiveData<CurriculaEventsData> coursesData = Transformations.switchMap(sectionParams, new Function<SectionParams, LiveData<CurriculaEventsData>>() {
        @Override
        public LiveData<CurriculaEventsData> apply(SectionParams params) {
            return Transformations.map(
                    MemberDataLoader.loadCurriculumEvents(
                            params.memberId,
                            params.typeId,
                            params.curriculumId,
                            params.byAdmin,
                            params.sectionId,
                            params.progress
                    ), new Function<CurriculaEventsData, CurriculaEventsData>() {
                        @Override
                        public CurriculaEventsData apply(CurriculaEventsData input) {
                            return input;
                        }
                    }
            );
        }
    });

    /**
     * Polls are optional in buildResponse, so a missing poll result never holds back a response.
     */
    private LiveData<CurriculaPollsData> pollsData = Transformations.switchMap(pollParams, new Function<PollParams, LiveData<CurriculaPollsData>>() {
        @Override
        public LiveData<CurriculaPollsData> apply(PollParams params) {
            return Transformations.map(
                    MemberDataLoader.loadTpPolls(
                            params.memberId,
                            params.typeId,
                            params.curriculumId,
                            params.byAdmin,
                            params.sectionId
                    ), new Function<CurriculaPollsData, CurriculaPollsData>() {
                        @Override
                        public CurriculaPollsData apply(CurriculaPollsData input) {
                            return input;
                        }
                    }
            );
        }
    });

    public CurriculumStepsViewModel(Application application) {
        super(application);
        // The observer's parameter shadows the field, so the outer this is used to pass the
        // LiveData itself. buildResponse then reads the current value of all three sources, not
        // just the one that changed.
        steps.addSource(mainData, new Observer<CurriculaAllSectionsData>() {
            @Override
            public void onChanged(CurriculaAllSectionsData mainData) {
                CurriculaAllSectionsResponse response = buildResponse(
                        CurriculumStepsViewModel.this.mainData,
                        pollsData,
                        coursesData
                );
                // While sections or events are missing, null is still posted to steps and the
                // loading flag is left as it is.
                if (response != null)
                    loading.postValue(false);
                steps.postValue(response);
            }
        });
        // A poll result that arrives late rebuilds the response, so the poll section is appended
        // to what was built before.
        steps.addSource(pollsData, new Observer<CurriculaPollsData>() {
            @Override
            public void onChanged(CurriculaPollsData pollsData) {
                CurriculaAllSectionsResponse response = buildResponse(
                        mainData,
                        CurriculumStepsViewModel.this.pollsData,
                        coursesData
                );
                if (response != null)
                    loading.postValue(false);
                steps.postValue(response);
            }
        });
        steps.addSource(coursesData, new Observer<CurriculaEventsData>() {
            @Override
            public void onChanged(CurriculaEventsData coursesData) {
                CurriculaAllSectionsResponse response = buildResponse(
                        mainData,
                        pollsData,
                        CurriculumStepsViewModel.this.coursesData
                );
                if (response != null)
                    loading.postValue(false);
                steps.postValue(response);
            }
        });
    }

    /**
     * Returns null until both sections and events have a value. Otherwise it copies the section
     * list, so appending sections changes only the copy and not the list returned by
     * getSections(). It then appends an events section with EVENTS_SECTION_ID if there are events,
     * and a polls section with POLLS_SECTION_ID if polls have arrived and are not empty. Example:
     * 3 loaded sections, 2 events and no polls yet give a response with 4 sections.
     */
    private CurriculaAllSectionsResponse buildResponse(LiveData<CurriculaAllSectionsData> mainData, LiveData<CurriculaPollsData> pollsData, LiveData<CurriculaEventsData> coursesData) {
        if (mainData.getValue() == null || coursesData.getValue() == null)
            return null;
        CurriculaAllSectionsResponse finalResponse = new CurriculaAllSectionsResponse(
                new java.util.ArrayList<>(mainData.getValue().getSections()),
                mainData.getValue().isMultiLanguage(),
                mainData.getValue().isLanguage(),
                mainData.getValue().getGroupProgress()
        );
        if (!coursesData.getValue().getEvents().isEmpty()) {
            CurriculumSection eventSection = new CurriculumSection();
            eventSection.setCourseSection(false);
            eventSection.setSectionId(CurriculumSection.EVENTS_SECTION_ID);
            eventSection.setName(SchooxUtils.translate("Events"));
            eventSection.setEvents(coursesData.getValue().getEvents());
            finalResponse.addSection(eventSection);
        }
        if (pollsData.getValue() != null && !pollsData.getValue().getPolls().isEmpty()) {
            CurriculumSection pollSection = new CurriculumSection();
            // Only pollSection tells this section apart from the events section; both have
            // courseSection false.
            pollSection.setCourseSection(false);
            pollSection.setPollSection(true);
            pollSection.setSectionId(CurriculumSection.POLLS_SECTION_ID);
            pollSection.setName(SchooxUtils.translate("Polls"));
            pollSection.setPolls(pollsData.getValue().getPolls());
            finalResponse.addSection(pollSection);
        }
        return finalResponse;
    }

    /**
     * Sets the three triggers one after another with setValue, which LiveData allows only on the
     * main thread, so this must be called from there. Each call replaces all three requests.
     */
    public void loadCurriculum(long memberId,
                               int typeId,
                               long curriculumId,
                               boolean byAdmin,
                               int sectionId,
                               int progress) {
        loading.postValue(true);
        mainParams.setValue(new MainParams(memberId, typeId, curriculumId, byAdmin, sectionId));
        pollParams.setValue(new PollParams(memberId, typeId, curriculumId, byAdmin, sectionId));
        sectionParams.setValue(new SectionParams(memberId, typeId, curriculumId, byAdmin, sectionId, progress));
    }

    public MediatorLiveData<CurriculaAllSectionsResponse> getSteps() {
        return steps;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    /**
     * An immutable snapshot of one request's arguments; unlike PollParams and MainParams it adds
     * progress, which only the events load uses.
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
