// Stand-in for the Open Measurement service script that the audio-ad SDK hands to each
// measurement session; the measurement SDK here is a stand-in too and runs no script.
