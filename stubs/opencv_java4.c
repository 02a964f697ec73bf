/* Stand-in for OpenCV's Java library, which the capture part loads: an empty library that loads. */
