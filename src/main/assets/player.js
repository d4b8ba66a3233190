// The VAST player page: plays the video and reports its events to the app's "android" bridge.
var countdownPaused = false;
var video = document.getElementById('video');
var skip = document.getElementById('skip');
var close = document.getElementById('close');
var endcard = document.getElementById('endcard');
var mute = document.getElementById('mute');
var reached = 0;
var waited = 0;

function show(element) { element.style.display = 'block'; }

video.addEventListener('playing', function () {
  if (reached === 0) {
    reached = 1;
    android.trackStart(video.duration);
    android.trackImpression();
  }
});
video.addEventListener('timeupdate', function () {
  var part = video.currentTime / video.duration;
  if (reached === 1 && part >= 0.25) { reached = 2; android.trackFirstQuartile(); }
  if (reached === 2 && part >= 0.5) { reached = 3; android.trackMidPoint(); }
  if (reached === 3 && part >= 0.75) { reached = 4; android.trackThirdQuartile(); }
});
video.addEventListener('ended', function () {
  android.trackCompleteVideo();
  if (endcard.getAttribute('src')) { show(endcard); video.style.display = 'none'; }
  show(close);
});
setInterval(function () {
  if (!countdownPaused && reached > 0 && ++waited === 5) show(skip);
  video[countdownPaused ? 'pause' : 'play']();
}, 1000);

video.onclick = function () { android.handleClickVideo(); };
endcard.onclick = function () { android.handleClickEndCard(); };
document.getElementById('privacy').onclick = function () { android.handleClickPrivacyIcon(); };
skip.onclick = function () { android.handleClickSkip(); video.pause(); show(close); };
close.onclick = function () { android.handleCustomClose(); };
mute.onclick = function () {
  video.muted = !video.muted;
  mute.textContent = video.muted ? 'Unmute' : 'Mute';
  if (video.muted) android.muteAudio(); else android.unMuteAudio();
};
