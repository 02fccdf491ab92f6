/*
 * Holds the goal card screen's state: the current goal id and view type, a set of MutableLiveData
 * holders, and request methods that each start one background task. Each request creates a new
 * task, hands it the holder that should receive its result, and executes it. The task later posts
 * a value, or null on failure or cancellation, to that holder, which the screen observes through
 * the getters. setGoalId and setViewType must run before the methods that read those fields, or
 * goalId stays 0 and viewType null. The second block offers the same requests and holders under
 * other names.
 */
package core.schoox.goalCard;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.goalListing.CourseLink;
import core.schoox.goalListing.Goal;

import java.util.ArrayList;
import java.util.HashMap;

public class GoalCardViewModel extends AndroidViewModel {
    /**
     * Filled by GoalCardTask and returned by both getGoalCardLiveData and getGoal.
     */
    private MutableLiveData<Goal> goalCardLiveData = new MutableLiveData<>();
    private MutableLiveData<ChatResponse> chatLiveData = new MutableLiveData<>();
    private MutableLiveData<GoalTaskPage> userTasksLiveData= new MutableLiveData<>();
    /**
     * Receives the GoalProgress posted by the task that saveGoal starts; getGoalListLiveData,
     * getGoalProgress and getProgressUpdate all return this same holder.
     */
    private MutableLiveData<GoalProgress> goalListLiveData = new MutableLiveData<>();
    /**
     * Receives the ChatMessage from the task that updateGoalTask and sendMessage start.
     */
    private MutableLiveData<ChatMessage> goalLiveData = new MutableLiveData<>();
    /**
     * Loading flags posted before a request starts. This class only ever posts true to
     * cardLoading, while chatLoading and tasksLoading get true or false depending on which load
     * method runs.
     */
    private final MutableLiveData<Boolean> cardLoading = new MutableLiveData<>();
    private final MutableLiveData<Boolean> chatLoading = new MutableLiveData<>();
    private final MutableLiveData<Boolean> tasksLoading = new MutableLiveData<>();
    private MutableLiveData<GoalItem> taskLiveData = new MutableLiveData<>();
    private MutableLiveData<GoalItem> taskCompletedLiveData = new MutableLiveData<>();
    /**
     * Filled by DeleteTaskTask through deleteTask, and read through getDeleteStatusLiveData or
     * getTaskDeleted.
     */
    private MutableLiveData<Boolean> deleteStatusLiveData = new MutableLiveData<>();
    private MutableLiveData<GoalAttachment> linkLiveData= new MutableLiveData<>();
    private MutableLiveData<GoalResponse> goalDeleteLiveData= new MutableLiveData<>();
    private MutableLiveData<LinkResponse> linkAddedLiveData= new MutableLiveData<>();
    private MutableLiveData<String> filesLiveData= new MutableLiveData<>();
    private MutableLiveData<String> linkRemovedLiveData= new MutableLiveData<>();
    /**
     * courseSearchLiveData is filled by attachCourse and loadMoreCourses, and courseAttachLiveData
     * by searchCourses and loadCourses; observe the one that matches the method that started the
     * search.
     */
    private MutableLiveData<CourseListPageResponse> courseSearchLiveData= new MutableLiveData<>();
    private MutableLiveData<CourseListPageResponse> courseAttachLiveData= new MutableLiveData<>();
    private MutableLiveData<CourseListResponse> attachmentsLiveData= new MutableLiveData<>();
    /**
     * Filled by VerifyProgressTask through loadAttachedCourses or verifyProgress; deleteTask posts
     * to deleteStatusLiveData instead.
     */
    private MutableLiveData<Boolean> taskDeletedLiveData= new MutableLiveData<>();
    /**
     * Defaults to 0 until setGoalId runs; the card, chat, task-list and progress requests read it,
     * while the other requests take a goalId argument.
     */
    private long goalId;
    private String viewType;
    public GoalCardViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<Boolean> getTasksLoading() {
        return tasksLoading;
    }

    public LiveData<ChatMessage> getGoalLiveData() {
        return goalLiveData;
    }

    public MutableLiveData<GoalAttachment> getLinkLiveData() {
        return linkLiveData;
    }

    public LiveData<GoalItem> getTaskLiveData() {
        return taskLiveData;
    }

    public LiveData<GoalTaskPage> getUserTasksLiveData() {
        return userTasksLiveData;
    }

    public MutableLiveData<Boolean> getTaskDeletedLiveData() {
        return taskDeletedLiveData;
    }

    public String getViewType() {
        return viewType;
    }

    /**
     * Posts true to chatLoading and then starts GoalChatTask; reloadGoalChat does the same but
     * posts false. Both tasks write to chatLiveData, so a later result replaces an earlier one.
     */
    public void loadGoalChat(int offset,boolean includeSystem) {
        getChatLoading().postValue(true);
        new GoalChatTask(goalId,offset,includeSystem,chatLiveData).execute();
    }

    public void loadGoalCard(){
        cardLoading.postValue(true);
        new GoalCardTask(goalId,goalCardLiveData).execute();
    }

    public void reloadGoalChat(int offset,boolean includeSystem) {
        chatLoading.postValue(false);
        new GoalChatTask(goalId,offset,includeSystem,chatLiveData).execute();
    }

    public void searchCourses(long teamId,String query,int start){
        new  CourseSearchTask(courseAttachLiveData,teamId,query,start).execute();
    }

    /**
     * Posts false to tasksLoading before the request, while reloadUserTasks posts true. A null
     * params map leaves the tab and filter keys out of the request in UserGoalTasksTask.
     */
    public void loadUserTasks(int offset, HashMap<String,String>params){
        tasksLoading.postValue(false);
        new UserGoalTasksTask(goalId,offset,userTasksLiveData,params).execute();
    }

    public void reloadUserTasks(int offset, HashMap<String,String>params){
        getTasksLoading().postValue(true);
        new UserGoalTasksTask(goalId,offset,userTasksLiveData,params).execute();
    }

    /**
     * Starts UploadGoalImageTask with the title as given; its result arrives in linkLiveData, read
     * through getLinkLiveData or getGoalAttachment.
     */
    public void addGoalLink(String title,long goalId){
        new UploadGoalImageTask(linkLiveData,title,goalId).execute();
    }

    public void addGoalTask(long userId,String task,String taskDescription,String deadline,String deadlineType,String taskId){
        new SaveGoalTaskTask(userId,task,taskDescription,deadline,deadlineType,taskId,taskLiveData).execute();
    }

    public void updateGoalTask(long goalId,String text,long userIdPending){
        new PostChatMessageTask(goalId,text,userIdPending,goalLiveData).execute();
    }

    /**
     * Uses the stored goalId and viewType rather than arguments, so both setters must run first.
     */
    public void saveGoal(String progress,boolean isProgressChanged){
        new SaveGoalProgressTask(isProgressChanged,goalId,progress,viewType,goalListLiveData).execute();
    }

    public void setGoalId(long goalId) {
        this.goalId = goalId;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    /**
     * Sends the given goalId but the stored viewType to VerifyProgressTask; the result lands in
     * taskDeletedLiveData.
     */
    public void loadAttachedCourses(long goalId) {
        new VerifyProgressTask(taskDeletedLiveData,goalId,viewType).execute();
    }

    public void updateGoalCourses(long goalId,ArrayList<CourseLink> coursesList) {
        new AddAttachedCoursesTask(attachmentsLiveData,goalId,coursesList).execute();
    }

    /**
     * Arguments are passed by position into UploadAttachmentTask, whose parameters are named
     * fileName, mimeType, originalPath, fileSize, fileUrl and filekey. So filePath fills fileName
     * and fileName fills filekey.
     */
    public void uploadAttachment(long goalId,String filePath,String fileType,String savePath,String size,String base64path,String fileName) {
        new UploadAttachmentTask(filesLiveData,goalId,filePath,fileType, savePath, size,base64path,fileName).execute();
    }

    public void addAttachedLink(String link,long goalId) {
        new AddLinkTask(linkAddedLiveData,link,goalId).execute();
    }

    public void completeTask(long goalId,String taskId) {
        new CompleteTaskTask(goalId,taskId,taskCompletedLiveData).execute();
    }

    public void attachCourse(long teamId,String query,int start) {
        new CourseSearchTask(courseSearchLiveData,teamId,query,start).execute();
    }

    /**
     * type selects the server action in RemoveAttachmentTask (edit_files, edit_links or
     * edit_courses); any other value sends no action or tab.
     */
    public void removeAttachment(String type,long goalId,String attachedId) {
        new RemoveAttachmentTask(linkRemovedLiveData,type,goalId,attachedId).execute();
    }

    /**
     * Takes viewType as an argument instead of using the stored field, and raises cardLoading
     * before the delete request starts.
     */
    public void deleteGoal(String viewType,long goalId) {
        cardLoading.postValue(true);
        new DeleteGoalTask(goalDeleteLiveData,viewType,goalId).execute();
    }

    public void deleteTask(long goalId,String taskUId) {
        new DeleteTaskTask(goalId,taskUId,deleteStatusLiveData).execute();
    }

    public MutableLiveData<CourseListResponse> getAttachmentsLiveData() {
        return attachmentsLiveData;
    }

    public MutableLiveData<String> getFilesLiveData() {
        return filesLiveData;
    }

    public MutableLiveData<LinkResponse> getLinkAddedLiveData() {
        return linkAddedLiveData;
    }

    public LiveData<ChatResponse> getChatLiveData() {
        return chatLiveData;
    }

    public LiveData<GoalItem> getTaskCompletedLiveData() {
        return taskCompletedLiveData;
    }

    public MutableLiveData<CourseListPageResponse> getCourseSearchLiveData() {
        return courseSearchLiveData;
    }

    public MutableLiveData<String> getLinkRemovedLiveData() {
        return linkRemovedLiveData;
    }

    public MutableLiveData<GoalResponse> getGoalDeleteLiveData() {
        return goalDeleteLiveData;
    }

    public MutableLiveData<Boolean> getDeleteStatusLiveData() {
        return deleteStatusLiveData;
    }

    public LiveData<GoalProgress> getGoalListLiveData() {
        return goalListLiveData;
    }

    public long getGoalId() {
        return goalId;
    }

    public LiveData<Goal> getGoalCardLiveData() {
        return goalCardLiveData;
    }

    public MutableLiveData<CourseListPageResponse> getCourseAttachLiveData() {
        return courseAttachLiveData;
    }

    public MutableLiveData<Boolean> getChatLoading() {
        return chatLoading;
    }

    public MutableLiveData<Boolean> getCardLoading() {
        return cardLoading;
    }

    /*
     * The goal card screens call the requests and results above by the names below.
     */
    public void loadGoal() {
        loadGoalCard();
    }

    public LiveData<Goal> getGoal() {
        return goalCardLiveData;
    }

    public MutableLiveData<Boolean> getLoading() {
        return cardLoading;
    }

    /**
     * loadChat and loadPosts both go through loadGoalChat and post true to chatLoading, while
     * loadMorePosts goes through reloadGoalChat and posts false.
     */
    public void loadChat(int offset, boolean includeSystem) {
        loadGoalChat(offset, includeSystem);
    }

    public void loadPosts(int offset, boolean includeSystem) {
        loadGoalChat(offset, includeSystem);
    }

    public void loadMorePosts(int offset, boolean includeSystem) {
        reloadGoalChat(offset, includeSystem);
    }

    /**
     * getChatResponse, getPosts and getChatLiveData return the same holder, so an observer of any
     * of them sees every chat page.
     */
    public LiveData<ChatResponse> getChatResponse() {
        return chatLiveData;
    }

    public LiveData<ChatResponse> getPosts() {
        return chatLiveData;
    }

    public MutableLiveData<Boolean> getPostsReload() {
        return chatLoading;
    }

    public void sendMessage(long goalId, String text, long userId) {
        updateGoalTask(goalId, text, userId);
    }

    public LiveData<ChatMessage> getNewMessage() {
        return goalLiveData;
    }

    public LiveData<GoalProgress> getGoalProgress() {
        return goalListLiveData;
    }

    public LiveData<GoalProgress> getProgressUpdate() {
        return goalListLiveData;
    }

    public void updateProgress(String progress, boolean isProgressChanged) {
        saveGoal(progress, isProgressChanged);
    }

    /**
     * Same request as loadAttachedCourses; read its result with getVerificationResult or
     * getTaskDeletedLiveData.
     */
    public void verifyProgress(long goalId) {
        loadAttachedCourses(goalId);
    }

    public MutableLiveData<Boolean> getVerificationResult() {
        return taskDeletedLiveData;
    }

    public void updatePhoto(String fileKey, long goalId) {
        addGoalLink(fileKey, goalId);
    }

    public MutableLiveData<GoalAttachment> getGoalAttachment() {
        return linkLiveData;
    }

    public MutableLiveData<GoalResponse> getDeleteResult() {
        return goalDeleteLiveData;
    }

    /**
     * loadTaskPage and loadTasks go through reloadUserTasks and post true to tasksLoading;
     * loadMoreTasks goes through loadUserTasks and posts false.
     */
    public void loadTaskPage(int offset, HashMap<String, String> params) {
        reloadUserTasks(offset, params);
    }

    public void loadTasks(int offset, HashMap<String, String> params) {
        reloadUserTasks(offset, params);
    }

    public void loadMoreTasks(int offset, HashMap<String, String> params) {
        loadUserTasks(offset, params);
    }

    public LiveData<GoalTaskPage> getTaskPage() {
        return userTasksLiveData;
    }

    public LiveData<GoalTaskPage> getTasks() {
        return userTasksLiveData;
    }

    public MutableLiveData<Boolean> getTasksReload() {
        return tasksLoading;
    }

    public void signOffTask(long goalId, String taskId) {
        completeTask(goalId, taskId);
    }

    public LiveData<GoalItem> getSignedOffTask() {
        return taskCompletedLiveData;
    }

    /**
     * Returns deleteStatusLiveData, the holder fed by deleteTask, while getTaskDeletedLiveData
     * returns a different holder.
     */
    public MutableLiveData<Boolean> getTaskDeleted() {
        return deleteStatusLiveData;
    }

    /**
     * Arguments go to addGoalTask by position: goalId fills userId, title fills task, description
     * fills taskDescription, dueDate fills deadline, taskId fills deadlineType and completed fills
     * taskId.
     */
    public void saveTask(long goalId, String title, String description, String dueDate, String taskId, String completed) {
        addGoalTask(goalId, title, description, dueDate, taskId, completed);
    }

    public LiveData<GoalItem> getSavedTask() {
        return taskLiveData;
    }

    /**
     * loadCourses posts to courseAttachLiveData, read through getCoursesPage; loadMoreCourses
     * posts to courseSearchLiveData, read through getMoreCoursesPage. In both, the goalId argument
     * is sent as teamId.
     */
    public void loadCourses(long goalId, String query, int start) {
        searchCourses(goalId, query, start);
    }

    public void loadMoreCourses(long goalId, String query, int start) {
        attachCourse(goalId, query, start);
    }

    public MutableLiveData<CourseListPageResponse> getCoursesPage() {
        return courseAttachLiveData;
    }

    public MutableLiveData<CourseListPageResponse> getMoreCoursesPage() {
        return courseSearchLiveData;
    }

    public void attachCourses(long goalId, ArrayList<CourseLink> courses) {
        updateGoalCourses(goalId, courses);
    }

    public MutableLiveData<CourseListResponse> getAttachCoursesResult() {
        return attachmentsLiveData;
    }
}
