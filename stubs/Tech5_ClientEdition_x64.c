/* Stand-in for the finger engine, whose functions T5FingerClientNativeJNI_x64 holds here: an empty library that loads. */
