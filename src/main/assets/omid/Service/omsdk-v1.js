// Stand-in for the Open Measurement service script (the measurement SDK's asset, not served): the page's measurement events are kept here.
window.omidEvents = [];
