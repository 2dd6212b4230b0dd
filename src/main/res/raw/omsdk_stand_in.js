/*
 * Stand-in for the OM SDK's measurement script (outside code, shipped only to the SDK's partners).
 * ads/OmidSessions.kt injects it into HTML ads and hands it to native ad sessions. It only keeps a
 * list of the session events the page reports; nothing leaves the device.
 */
(function (global) {
  if (global.omidStandIn) {
    return;
  }
  var events = [];
  global.omidStandIn = {
    events: events,
    record: function (type, data) {
      events.push({ type: type, data: data, time: Date.now() });
    }
  };
  global.omidStandIn.record('loaded');
})(typeof window !== 'undefined' ? window : this);
