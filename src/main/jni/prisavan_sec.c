/*
 * prisavan_sec: the native part of BaseActivity. It answers the web service's addresses, the
 * key and IV of common.Decoder, the login markers and the hash characters of share links.
 * The web service's address comes from the setting PRISAVAN_SERVER (default below).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

#define DEFAULT_SERVER "http://127.0.0.1:8088"
#define FN(name) Java_com_prisavan_sportapp_BaseActivity_##name

static const char *WS_PATHS[] = {
    "livescores",              /* 0  URL_LIVES_SCORES */
    "news/in",                 /* 1  URL_LAST_FOOTBALL_NEWS_IN */
    "news/out",                /* 2  URL_LAST_FOOTBALL_NEWS_OUT */
    "news/other",              /* 3  URL_LAST_NON_FOOTBALL_NEWS */
    "news/detail?id=",         /* 4  URL_NEWS_DETAILS */
    "broadcast",               /* 5  URL_BROADCAST_TELEVISION */
    "newspaper",               /* 6  URL_NEWSPAPER */
    "league/table?league=",    /* 7  URL_LEAGUE_TABLE */
    "league/program?league=",  /* 8  URL_LEAGUE_PROGRAM */
    "unused",                  /* 9 */
    "config",                  /* 10 URL_UPDATE, a whole address */
    "contact",                 /* 11 URL_CONTACT */
    "images/logo/",            /* 12 URL_LOGO_TEAMS */
    "activation",              /* 13 URL_ACTIVATION_REQUEST */
    "game?id=",                /* 14 URL_GAME_DETAIL */
    "images/event/",           /* 15 URL_ICON_EVENT */
    "topstats",                /* 16 URL_TOP_STATS */
    "user",                    /* 17 URL_COMMENT, URL_UPLOAD_AVATAR */
    "badwords",                /* 18 URL_BADWORDS */
    "share/news/",             /* 19 URL_SHARE_NEWS */
    "share/game/",             /* 20 URL_SHARE_GAME_RESULT */
    "prediction",              /* 21 URL_PREDICTION */
    "market",                  /* 22 URL_MARKET */
    "teams",                   /* 23 URL_ALLTEAMS */
    "teams/favorite",          /* 24 URL_AllFAVORITE_TEAMS */
    "market/payment",          /* 25 URL_PAYMENT_MARKET */
    "media",                   /* 26 URL_MEDIA */
    "purchase",                /* 27 URL_PURCHASE_ONLINE, under the base domain */
    "extracontent",            /* 28 URL_EXTRA_CONTENT */
    "media/version",           /* 29 URL_MEDIA_VERSION */
    "tv",                      /* 30 URL_TV */
    "livescores?day="          /* 31 URL_OLD_LIVES_SCORES */
};

static const char HASH_CHARS[] = "kq7xm2wzp9";

static const char *server(void) {
    const char *s = getenv("PRISAVAN_SERVER");
    return (s && *s) ? s : DEFAULT_SERVER;
}

static jstring str(JNIEnv *env, const char *s) { return (*env)->NewStringUTF(env, s); }

static jstring joined(JNIEnv *env, const char *a, const char *b) {
    char buf[512];
    snprintf(buf, sizeof buf, "%s%s", a, b);
    return str(env, buf);
}

JNIEXPORT jstring JNICALL FN(getpName)(JNIEnv *env, jclass c) { return str(env, "com.prisavan.sportapp"); }
JNIEXPORT jstring JNICALL FN(getKeySpec)(JNIEnv *env, jclass c) { return str(env, "Pr1s4v4nSp0rtK3y"); }
JNIEXPORT jstring JNICALL FN(getIV)(JNIEnv *env, jclass c) { return str(env, "Pr1s4v4nSp0rtIV0"); }
JNIEXPORT jstring JNICALL FN(isLogin)(JNIEnv *env, jclass c) { return str(env, "auth:signed-in"); }
JNIEXPORT jstring JNICALL FN(isNotLogin)(JNIEnv *env, jclass c) { return str(env, "auth:signed-out"); }
JNIEXPORT jstring JNICALL FN(getIabSign)(JNIEnv *env, jclass c) { return str(env, "prisavan-payload"); }

JNIEXPORT jstring JNICALL FN(getHashChar)(JNIEnv *env, jclass c, jint val) {
    char out[2] = {HASH_CHARS[(val % 10 + 10) % 10], 0};
    return str(env, out);
}

JNIEXPORT jstring JNICALL FN(getWSDomainUrl)(JNIEnv *env, jclass c) { return joined(env, server(), "/ws/"); }
JNIEXPORT jstring JNICALL FN(getBaseDomainUrl)(JNIEnv *env, jclass c) { return joined(env, server(), "/"); }
JNIEXPORT jstring JNICALL FN(getPrisavanWSUrl)(JNIEnv *env, jclass c, jint i) { return str(env, "account"); }

JNIEXPORT jstring JNICALL FN(getWSUrl)(JNIEnv *env, jclass c, jint i) {
    if (i < 0 || i >= (jint)(sizeof WS_PATHS / sizeof *WS_PATHS)) return str(env, "");
    if (i == 10) return joined(env, server(), "/ws/config");
    return str(env, WS_PATHS[i]);
}
