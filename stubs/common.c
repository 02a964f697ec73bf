/* Shared code of the stand-ins. */
#include "common.h"
