/* Shared code of the stand-ins. */
#include <jni.h>
