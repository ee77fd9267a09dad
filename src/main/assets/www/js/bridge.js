/*
 * The app's side of its pages, as webbridge.PluginManager offers it: Android.exec(plugin, action, args, key) runs a
 * plugin's action and answers {finished, isSuccess, message, messageKey}; an answer that comes later is queued, and
 * the app calls jsBridge.dequeue(), which reads it from JsBridgeContext.dequeue(). The app sends its events by
 * calling RxQueue.queue(name, data).
 */
var jsBridge = (function () {
  var pending = {}, last = 0;
  function settle(answer, callbacks) { (answer.isSuccess ? callbacks[0] : callbacks[1])(answer.message); }
  return {
    exec: function (plugin, action, args) {
      return new Promise(function (resolve, reject) {
        var key = 'js' + (++last);
        var text = Android.exec(plugin, action, JSON.stringify(args || []), key);
        var answer = text ? JSON.parse(text) : {finished: true, isSuccess: false, message: 'no answer'};
        if (answer.finished) settle(answer, [resolve, reject]); else pending[key] = [resolve, reject];
      });
    },
    dequeue: function () {
      for (var text; (text = JsBridgeContext.dequeue());) {
        var answer = JSON.parse(text), callbacks = pending[answer.messageKey];
        delete pending[answer.messageKey];
        if (callbacks) settle(answer, callbacks);
      }
    }
  };
})();

var RxQueue = {
  handlers: {},
  on: function (name, handler) { this.handlers[name] = handler; },
  queue: function (name, data) { if (this.handlers[name]) this.handlers[name](data); }
};

/** A parameter of the page's address, as the app passes them (userId, orgId, app_locale, incidentId, ...). */
function param(name) { return new URLSearchParams(location.search).get(name); }

/** A GET of the app's server ({org}: the organization's id twice) with the address and headers that the app gives. */
function serverGet(path, org, locale) {
  return jsBridge.exec('NF', 'getCommunicationParams').then(function (message) {
    var comm = JSON.parse(message);
    return new Promise(function (resolve, reject) {
      var request = new XMLHttpRequest();
      request.open('GET', comm.ApiPath + '/api/' + locale + '/' + path.replace('{org}', org + '/' + org));
      for (var name in comm.Header) request.setRequestHeader(name, comm.Header[name]);
      request.onload = function () { request.status < 400 ? resolve(JSON.parse(request.responseText)) : reject(request.status); };
      request.onerror = reject;
      request.send();
    });
  });
}

/**
 * The incidents that a server query answers, listed in the page's #incidents, each row's text from [label] (the
 * incident's details); a tap opens one in the responder screen; #note tells when there are none or the query failed.
 * The app's RefreshJournal event lists them again.
 */
function listIncidents(path, label, none) {
  function load() {
    serverGet(path, param('orgId'), param('app_locale')).then(function (answer) {
      var list = document.getElementById('incidents');
      list.innerHTML = '';
      answer.IncidentQueryResponses.forEach(function (item) {
        var details = item.IncidentDetailsSection.IncidentDetailsData, row = document.createElement('li');
        row.textContent = label(details);
        row.onclick = function () { jsBridge.exec('NF', 'switchToScreen', ['responder', details.IncidentID]); };
        list.appendChild(row);
      });
      document.getElementById('note').textContent = answer.IncidentQueryResponses.length ? '' : none;
    }, function () { document.getElementById('note').textContent = 'The incidents could not be loaded'; });
  }
  RxQueue.on('RefreshJournal', load);
  load();
}
