/* Stands in for the native library that gomobile builds from the project's Go package allalin
 * (libgojni.so), as far as com.allalin.allalin.ZipArchive and go.Seq call it: it keeps the zip
 * archive objects that ZipArchive proxies stand for (by reference number), tells whether an
 * archive is encrypted by reading its central directory, and extracts an archive into a folder
 * with progress, reading the entries through java.util.zip and writing the files itself.
 * Errors read like Go's ("open PATH: no such file or directory", "zip: not a valid zip file"). */
#include <jni.h>
#include <errno.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

typedef struct {
    jstring path; /* global reference, or NULL */
    int refs;     /* 0: the slot is free */
} archive;

/* Reference number n stands for table[n - 1]. */
static archive *table;
static int table_len;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void throw_msg(JNIEnv *env, const char *cls, const char *fmt, ...) {
    char msg[4096];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(msg, sizeof msg, fmt, ap);
    va_end(ap);
    jclass c = (*env)->FindClass(env, cls);
    if (c != NULL) (*env)->ThrowNew(env, c, msg);
}

/* An errno as Go spells it: "op path: no space left on device". */
static void throw_errno(JNIEnv *env, const char *op, const char *path, int err) {
    char text[256];
    snprintf(text, sizeof text, "%s", strerror(err));
    if (text[0] >= 'A' && text[0] <= 'Z') text[0] += 'a' - 'A';
    throw_msg(env, "java/io/IOException", "%s %s: %s", op, path, text);
}

/* The string as real UTF-8 (JNI's own form differs for some characters); free() the result. */
static char *utf8(JNIEnv *env, jstring s) {
    jclass c = (*env)->FindClass(env, "java/lang/String");
    jmethodID get_bytes = (*env)->GetMethodID(env, c, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray bytes = (*env)->CallObjectMethod(env, s, get_bytes, (*env)->NewStringUTF(env, "UTF-8"));
    if ((*env)->ExceptionCheck(env)) return NULL;
    jsize n = (*env)->GetArrayLength(env, bytes);
    char *out = malloc(n + 1);
    (*env)->GetByteArrayRegion(env, bytes, 0, n, (jbyte *) out);
    out[n] = 0;
    (*env)->DeleteLocalRef(env, bytes);
    return out;
}

static jint refnum_of(JNIEnv *env, jobject self) {
    jclass c = (*env)->GetObjectClass(env, self);
    return (*env)->GetIntField(env, self, (*env)->GetFieldID(env, c, "refnum", "I"));
}

/* A local reference to the archive's path, or NULL. */
static jstring path_of(JNIEnv *env, jobject self) {
    jint n = refnum_of(env, self);
    jstring path = NULL;
    pthread_mutex_lock(&lock);
    if (n >= 1 && n <= table_len && table[n - 1].path != NULL) path = (*env)->NewLocalRef(env, table[n - 1].path);
    pthread_mutex_unlock(&lock);
    return path;
}

JNIEXPORT jint JNICALL Java_com_allalin_allalin_ZipArchive__1_1NewZipArchive(JNIEnv *env, jclass cls, jstring path) {
    pthread_mutex_lock(&lock);
    int i = 0;
    while (i < table_len && table[i].refs > 0) i++;
    if (i == table_len) {
        int len = table_len ? table_len * 2 : 16;
        table = realloc(table, len * sizeof *table);
        memset(table + table_len, 0, (len - table_len) * sizeof *table);
        table_len = len;
    }
    table[i].path = path ? (*env)->NewGlobalRef(env, path) : NULL;
    table[i].refs = 1; /* the proxy's reference, dropped by Seq when the proxy is collected */
    pthread_mutex_unlock(&lock);
    return i + 1;
}

JNIEXPORT void JNICALL Java_go_Seq_incRef(JNIEnv *env, jclass cls, jint n) {
    pthread_mutex_lock(&lock);
    if (n >= 1 && n <= table_len && table[n - 1].refs > 0) table[n - 1].refs++;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_go_Seq_decRef(JNIEnv *env, jclass cls, jint n) {
    pthread_mutex_lock(&lock);
    if (n >= 1 && n <= table_len && table[n - 1].refs > 0 && --table[n - 1].refs == 0 && table[n - 1].path != NULL) {
        (*env)->DeleteGlobalRef(env, table[n - 1].path);
        table[n - 1].path = NULL;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL Java_com_allalin_allalin_ZipArchive_getPath(JNIEnv *env, jobject self) {
    return path_of(env, self);
}

JNIEXPORT void JNICALL Java_com_allalin_allalin_ZipArchive_setPath(JNIEnv *env, jobject self, jstring path) {
    jint n = refnum_of(env, self);
    pthread_mutex_lock(&lock);
    if (n >= 1 && n <= table_len && table[n - 1].refs > 0) {
        if (table[n - 1].path != NULL) (*env)->DeleteGlobalRef(env, table[n - 1].path);
        table[n - 1].path = path ? (*env)->NewGlobalRef(env, path) : NULL;
    }
    pthread_mutex_unlock(&lock);
}

static uint32_t u16(const unsigned char *p) { return p[0] | p[1] << 8; }
static uint32_t u32(const unsigned char *p) { return u16(p) | (uint32_t) u16(p + 2) << 16; }
static uint64_t u64(const unsigned char *p) { return u32(p) | (uint64_t) u32(p + 4) << 32; }

/* 1 when an entry of the central directory has the encryption flag, 0 when none has, -1 with an
 * exception thrown. */
static int encrypted(JNIEnv *env, const char *file) {
    FILE *f = fopen(file, "rb");
    if (f == NULL) {
        throw_errno(env, "open", file, errno);
        return -1;
    }
    int result = -1;
    unsigned char tail[65557], h[56];
    fseek(f, 0, SEEK_END);
    long size = ftell(f);
    long start = size > (long) sizeof tail ? size - (long) sizeof tail : 0;
    fseek(f, start, SEEK_SET);
    long len = (long) fread(tail, 1, size - start, f);
    long p = len - 22;
    while (p >= 0 && memcmp(tail + p, "PK\5\6", 4) != 0) p--;
    if (p < 0) goto bad;
    uint64_t count = u16(tail + p + 10), offset = u32(tail + p + 16);
    if (count == 0xFFFF || offset == 0xFFFFFFFF) { /* ZIP64: the locator precedes the record */
        if (p < 20 || memcmp(tail + p - 20, "PK\6\7", 4) != 0) goto bad;
        if (fseek(f, (long) u64(tail + p - 12), SEEK_SET) != 0 || fread(h, 1, 56, f) != 56 || memcmp(h, "PK\6\6", 4) != 0) goto bad;
        count = u64(h + 32);
        offset = u64(h + 48);
    }
    if (fseek(f, (long) offset, SEEK_SET) != 0) goto bad;
    result = 0;
    for (uint64_t i = 0; i < count && result == 0; i++) {
        if (fread(h, 1, 46, f) != 46 || memcmp(h, "PK\1\2", 4) != 0) goto bad;
        if (u16(h + 8) & 1) result = 1;
        else if (fseek(f, (long) (u16(h + 28) + u16(h + 30) + u16(h + 32)), SEEK_CUR) != 0) goto bad;
    }
    fclose(f);
    return result;
bad:
    fclose(f);
    throw_msg(env, "java/util/zip/ZipException", "zip: not a valid zip file");
    return -1;
}

JNIEXPORT jboolean JNICALL Java_com_allalin_allalin_ZipArchive_isEncrypted(JNIEnv *env, jobject self) {
    jstring path = path_of(env, self);
    char *file = path ? utf8(env, path) : NULL;
    if (file == NULL) {
        if (!(*env)->ExceptionCheck(env)) throw_msg(env, "java/util/zip/ZipException", "zip: archive has no path");
        return JNI_FALSE;
    }
    int r = encrypted(env, file);
    free(file);
    return r == 1;
}

/* Creates the folder and its parents; 0, or -1 with an exception thrown. */
static int mkdirs(JNIEnv *env, const char *dir) {
    char *d = strdup(dir);
    struct stat st;
    for (char *s = d[0] ? d + 1 : d;; s++) {
        if (*s == '/' || *s == 0) {
            char c = *s;
            *s = 0;
            if (mkdir(d, 0755) != 0 && errno != EEXIST) {
                throw_errno(env, "mkdir", d, errno);
                free(d);
                return -1;
            }
            *s = c;
            if (c == 0) break;
        }
    }
    int ok = stat(d, &st) == 0 && S_ISDIR(st.st_mode);
    if (!ok) throw_errno(env, "mkdir", d, ENOTDIR);
    free(d);
    return ok ? 0 : -1;
}

/* Closes a java.io.Closeable; an exception already pending wins over one from close(). */
static void close_keeping(JNIEnv *env, jobject o) {
    jthrowable pending = (*env)->ExceptionOccurred(env);
    if (pending) (*env)->ExceptionClear(env);
    jclass c = (*env)->FindClass(env, "java/io/Closeable");
    (*env)->CallVoidMethod(env, o, (*env)->GetMethodID(env, c, "close", "()V"));
    if (pending) {
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        (*env)->Throw(env, pending);
    }
}

/* An entry may not leave the output folder: no absolute name, no ".." part. */
static int safe_name(const char *name) {
    if (name[0] == '/') return 0;
    for (const char *s = name; *s; s = strchr(s, '/') ? strchr(s, '/') + 1 : s + strlen(s))
        if (s[0] == '.' && s[1] == '.' && (s[2] == '/' || s[2] == 0)) return 0;
    return 1;
}

static void write_entry(JNIEnv *env, jobject zip, jobject entry, const char *target, jboolean overwrite, jbyteArray jbuf, char *buf) {
    struct stat st;
    if (!overwrite && stat(target, &st) == 0) return;
    char *parent = strdup(target);
    *strrchr(parent, '/') = 0;
    int r = mkdirs(env, parent);
    free(parent);
    if (r != 0) return;
    FILE *f = fopen(target, "wb");
    if (f == NULL) {
        throw_errno(env, "open", target, errno);
        return;
    }
    jclass zc = (*env)->GetObjectClass(env, zip);
    jmethodID get_input = (*env)->GetMethodID(env, zc, "getInputStream", "(Ljava/util/zip/ZipEntry;)Ljava/io/InputStream;");
    jobject in = (*env)->CallObjectMethod(env, zip, get_input, entry);
    if (in != NULL && !(*env)->ExceptionCheck(env)) {
        jmethodID read = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/io/InputStream"), "read", "([B)I");
        jsize cap = (*env)->GetArrayLength(env, jbuf);
        for (;;) {
            jint n = (*env)->CallIntMethod(env, in, read, jbuf);
            if ((*env)->ExceptionCheck(env) || n < 0) break;
            (*env)->GetByteArrayRegion(env, jbuf, 0, n < cap ? n : cap, (jbyte *) buf);
            if (fwrite(buf, 1, n, f) != (size_t) n) {
                throw_errno(env, "write", target, errno);
                break;
            }
        }
        close_keeping(env, in);
    }
    if (fclose(f) != 0 && !(*env)->ExceptionCheck(env)) throw_errno(env, "close", target, errno);
}

JNIEXPORT void JNICALL Java_com_allalin_allalin_ZipArchive_extractAll(JNIEnv *env, jobject self, jstring out_dir, jboolean overwrite, jstring password, jobject delegate) {
    jstring path = path_of(env, self);
    char *file = path ? utf8(env, path) : NULL;
    if (file == NULL) {
        if (!(*env)->ExceptionCheck(env)) throw_msg(env, "java/util/zip/ZipException", "zip: archive has no path");
        return;
    }
    int enc = encrypted(env, file);
    free(file);
    if (enc != 0) {
        /* java.util.zip reads no encrypted entry, so a password cannot help */
        if (enc == 1) throw_msg(env, "java/util/zip/ZipException", "zip: encrypted archives are not supported");
        return;
    }
    char *out = utf8(env, out_dir);
    if (out == NULL || mkdirs(env, out) != 0) {
        free(out);
        return;
    }
    jclass zc = (*env)->FindClass(env, "java/util/zip/ZipFile");
    jobject zip = (*env)->NewObject(env, zc, (*env)->GetMethodID(env, zc, "<init>", "(Ljava/lang/String;)V"), path);
    if ((*env)->ExceptionCheck(env)) {
        free(out);
        return;
    }
    jint count = (*env)->CallIntMethod(env, zip, (*env)->GetMethodID(env, zc, "size", "()I"));
    jobject entries = (*env)->CallObjectMethod(env, zip, (*env)->GetMethodID(env, zc, "entries", "()Ljava/util/Enumeration;"));
    jclass ec = (*env)->FindClass(env, "java/util/Enumeration");
    jmethodID has_more = (*env)->GetMethodID(env, ec, "hasMoreElements", "()Z");
    jmethodID next = (*env)->GetMethodID(env, ec, "nextElement", "()Ljava/lang/Object;");
    jclass zec = (*env)->FindClass(env, "java/util/zip/ZipEntry");
    jmethodID get_name = (*env)->GetMethodID(env, zec, "getName", "()Ljava/lang/String;");
    jmethodID is_dir = (*env)->GetMethodID(env, zec, "isDirectory", "()Z");
    jclass dc = (*env)->FindClass(env, "com/allalin/allalin/ZipArchiveDelegate");
    jmethodID progress = dc ? (*env)->GetMethodID(env, dc, "progress", "(J)V") : NULL;
    jbyteArray jbuf = (*env)->NewByteArray(env, 65536);
    char *buf = malloc(65536);
    jint done = 0, reported = -1;

    while (!(*env)->ExceptionCheck(env) && (*env)->CallBooleanMethod(env, entries, has_more)) {
        jobject entry = (*env)->CallObjectMethod(env, entries, next);
        if ((*env)->ExceptionCheck(env)) break;
        jstring jname = (*env)->CallObjectMethod(env, entry, get_name);
        char *name = utf8(env, jname);
        if (name == NULL) break;
        if (!safe_name(name)) {
            throw_msg(env, "java/util/zip/ZipException", "zip: insecure file path in archive: %s", name);
            free(name);
            break;
        }
        char *target = malloc(strlen(out) + strlen(name) + 2);
        sprintf(target, "%s/%s", out, name);
        if ((*env)->CallBooleanMethod(env, entry, is_dir)) mkdirs(env, target);
        else write_entry(env, zip, entry, target, overwrite, jbuf, buf);
        free(target);
        free(name);
        (*env)->DeleteLocalRef(env, jname);
        (*env)->DeleteLocalRef(env, entry);
        if ((*env)->ExceptionCheck(env)) break;
        jint percent = (jint) ((int64_t) ++done * 100 / count);
        if (delegate != NULL && percent != reported) {
            reported = percent;
            (*env)->CallVoidMethod(env, delegate, progress, (jlong) percent);
        }
    }
    /* an empty archive still ends at 100 */
    if (!(*env)->ExceptionCheck(env) && delegate != NULL && reported != 100)
        (*env)->CallVoidMethod(env, delegate, progress, (jlong) 100);
    close_keeping(env, zip);
    free(buf);
    free(out);
}
