package standin;

/** Stand-in for the platform's server: the one place where each part's handlers are registered. */
final class Parts {

    static final Part[] ALL = {
            new StartPart(),
            new SettingsPart(),
            new HomePart(),
            new CoursecardPart(),
            new OfflinePart(),
            new CoursesPart(),
            new LibraryPart(),
            new ExamsPart(),
            new PlayersPart(),
            new ProfilePart(),
            new WallPart(),
            new GroupsPart(),
            new GoalsPart(),
            new TrainingPart(),
            new AssignmentsPart(),
            new SkillsPart(),
            new MessagesPart(),
            new SearchPart(),
            new DashMembersPart(),
            new DashMemberItemsPart(),
            new DashCoursesPart(),
            new DashItemsPart(),
            new DashPathsPart(),
            new DashOtherPart(),
            new StoragePart(),
            new ScormEnginePart(),
    };

    private Parts() {
    }
}
