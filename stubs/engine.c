/* Stand-in for the native player engine `music_crate_desktop_lib`: keeps {active, play} and a mic sample count, logs each call to stdout and reports the state as JSON to McBridge.session. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int active, play;
static long long mic_samples;

#define LOG(...) do { printf("engine: " __VA_ARGS__); putchar('\n'); fflush(stdout); } while (0)

/* Sends the current state to McBridge.session(String) on the calling thread. */
static void report(JNIEnv *env) {
    char json[160];
    pthread_mutex_lock(&lock);
    snprintf(json, sizeof json, "{\"active\":%s,\"play\":%s,\"state\":\"%s\",\"mic_samples\":%lld}",
             active ? "true" : "false", play ? "true" : "false", active ? "ready" : "idle", mic_samples);
    pthread_mutex_unlock(&lock);
    if ((*env)->ExceptionCheck(env)) return; /* never clobber an exception already pending */
    jclass cls = (*env)->FindClass(env, "io/github/ixsalin/musiccrate/McBridge");
    if (cls == NULL) { (*env)->ExceptionClear(env); LOG("report skipped: McBridge not found"); return; }
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, "session", "(Ljava/lang/String;)V");
    if (mid == NULL) {
        (*env)->ExceptionClear(env);
        LOG("report skipped: McBridge.session(String) not found");
    } else {
        jstring text = (*env)->NewStringUTF(env, json);
        if (text == NULL) {
            (*env)->ExceptionClear(env);
        } else {
            (*env)->CallStaticVoidMethod(env, cls, mid, text);
            if ((*env)->ExceptionCheck(env)) {
                (*env)->ExceptionDescribe(env); /* prints and clears */
                (*env)->ExceptionClear(env);
                LOG("report failed: McBridge.session threw");
            }
            (*env)->DeleteLocalRef(env, text);
        }
    }
    (*env)->DeleteLocalRef(env, cls);
}

/* Applies a named command; returns 1 (and reports) when the name is known, 0 otherwise. */
static int apply(JNIEnv *env, const char *name) {
    int next;
    if (name == NULL) return 0;
    if (!strcmp(name, "play") || !strcmp(name, "play_here")) next = 1;
    else if (!strcmp(name, "pause") || !strcmp(name, "pause_here") || !strcmp(name, "stop")) next = 0;
    else return 0;
    pthread_mutex_lock(&lock);
    play = next;
    pthread_mutex_unlock(&lock);
    report(env);
    return 1;
}

static void activate(JNIEnv *env) {
    pthread_mutex_lock(&lock);
    active = 1;
    pthread_mutex_unlock(&lock);
    report(env);
}

/* Java string to UTF-8 (NULL for a null string or on failure); release with put(). */
static const char *get(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (c == NULL) (*env)->ExceptionClear(env);
    return c;
}

static void put(JNIEnv *env, jstring s, const char *c) {
    if (c != NULL) (*env)->ReleaseStringUTFChars(env, s, c);
}

#define SHOW(c) ((c) ? (c) : "(null)")

JNIEXPORT void JNICALL Java_io_github_ixsalin_musiccrate_McNative_micSamples(JNIEnv *env, jclass cls, jfloatArray samples, jint count) {
    (void) env; (void) cls; (void) samples;
    LOG("micSamples %d", (int) count);
    if (count <= 0) return;
    pthread_mutex_lock(&lock);
    mic_samples += count;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_io_github_ixsalin_musiccrate_McNative_activityCreating(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    LOG("activityCreating");
}

JNIEXPORT void JNICALL Java_io_github_ixsalin_musiccrate_McNative_activityCreated(JNIEnv *env, jclass cls) {
    (void) cls;
    LOG("activityCreated");
    activate(env);
}

JNIEXPORT jboolean JNICALL Java_io_github_ixsalin_musiccrate_McNative_ready(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    pthread_mutex_lock(&lock);
    int answer = active;
    pthread_mutex_unlock(&lock);
    LOG("ready");
    return answer ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_io_github_ixsalin_musiccrate_McNative_startEngine(JNIEnv *env, jclass cls, jobject context, jstring dataDirectory, jstring cacheDirectory) {
    (void) cls; (void) context;
    const char *data = get(env, dataDirectory), *cache = get(env, cacheDirectory);
    LOG("startEngine %s %s", SHOW(data), SHOW(cache));
    put(env, dataDirectory, data);
    put(env, cacheDirectory, cache);
    activate(env);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_io_github_ixsalin_musiccrate_McNative_command(JNIEnv *env, jclass cls, jstring name, jdouble value) {
    (void) cls;
    const char *n = get(env, name);
    LOG("command %s %g", SHOW(n), (double) value);
    int known = apply(env, n);
    put(env, name, n);
    return known ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_io_github_ixsalin_musiccrate_Rust_ipc(JNIEnv *env, jclass cls, jstring webViewId, jobject handler, jstring message) {
    (void) cls; (void) handler;
    const char *id = get(env, webViewId), *m = get(env, message);
    LOG("ipc %s %s", SHOW(id), SHOW(m));
    apply(env, m);
    put(env, webViewId, id);
    put(env, message, m);
}
