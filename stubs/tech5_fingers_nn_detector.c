/* Stand-in for the finger detector network library of the capture part: an empty library that loads. */
