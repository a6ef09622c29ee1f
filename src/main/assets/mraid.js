/*
 * MRAID 2.0 for the ad views of com.ralnoro.ia.android.sdk (MRAIDWebView).
 * The ad calls window.mraid; commands go to the SDK as mraid://<command>/<param>/... one at a
 * time (the SDK answers each with mraidBridge.sdkExecutionDone()), and the SDK reports its state
 * through window.mraidBridge.
 */
(function () {
	if (window.mraid) {
		return;
	}

	var state = "loading", placementType = "inline", viewable = false, tracing = false;
	var features = {};
	var maxSize = {width: 0, height: 0}, screenSize = {width: 0, height: 0};
	var currentPosition = {x: 0, y: 0, width: 0, height: 0}, defaultPosition = currentPosition;
	var expandProperties = {width: -1, height: -1, useCustomClose: false, isModal: true};
	var resizeProperties = null;
	var orientationProperties = {allowOrientationChange: true, forceOrientation: "none"};
	var listeners = {};
	var queue = [], busy = false;

	function send(command, params) {
		var url = "mraid://" + command;
		for (var i = 0; i < params.length; i++) {
			url += "/" + encodeURIComponent(String(params[i]));
		}
		queue.push(url);
		next();
	}

	function next() {
		if (!busy && queue.length > 0) {
			busy = true;
			window.location.href = queue.shift();
		}
	}

	function trace(message) {
		if (tracing) {
			send("trace", [message]);
		}
	}

	function fire(event) {
		var args = Array.prototype.slice.call(arguments, 1);
		var list = (listeners[event] || []).slice();
		for (var i = 0; i < list.length; i++) {
			try {
				list[i].apply(window, args);
			} catch (e) {
				trace("listener for " + event + " failed: " + e);
			}
		}
	}

	function setState(newState) {
		if (state !== newState) {
			state = newState;
			fire("stateChange", state);
		}
	}

	window.mraidBridge = {
		sdkExecutionDone: function () {
			busy = false;
			next();
		},
		setMaxSize: function (appWidth, appHeight, screenWidth, screenHeight) {
			maxSize = {width: appWidth, height: appHeight};
			screenSize = {width: screenWidth, height: screenHeight};
		},
		sdkReady: function (useCustomClose, isInterstitial, sdkState, isViewable, sms, tel, storePicture, calendar) {
			expandProperties.useCustomClose = useCustomClose;
			placementType = isInterstitial ? "interstitial" : "inline";
			features = {sms: sms, tel: tel, storePicture: storePicture, calendar: calendar, inlineVideo: false};
			viewable = isViewable;
			var wasLoading = state === "loading";
			state = sdkState;
			if (wasLoading) {
				fire("ready");
			}
		},
		setTracing: function (on) {
			tracing = on;
		},
		error: function (action, message) {
			fire("error", message, action);
		},
		setIsViewable: function (isViewable) {
			if (viewable !== isViewable) {
				viewable = isViewable;
				fire("viewableChange", viewable);
			}
		},
		setPosition: function (x, y, width, height) {
			var sizeChanged = width !== currentPosition.width || height !== currentPosition.height;
			currentPosition = {x: x, y: y, width: width, height: height};
			if (sizeChanged && state !== "loading") {
				fire("sizeChange", width, height);
			}
		},
		setDefaultPosition: function () {
			defaultPosition = currentPosition;
		},
		setState: setState
	};

	window.mraid = {
		getVersion: function () { return "2.0"; },
		addEventListener: function (event, listener) {
			(listeners[event] = listeners[event] || []).push(listener);
		},
		removeEventListener: function (event, listener) {
			var list = listeners[event] || [];
			for (var i = list.length - 1; i >= 0; i--) {
				if (!listener || list[i] === listener) {
					list.splice(i, 1);
				}
			}
		},
		getState: function () { return state; },
		getPlacementType: function () { return placementType; },
		isViewable: function () { return viewable; },
		supports: function (feature) { return features[feature] === true; },
		getMaxSize: function () { return maxSize; },
		getScreenSize: function () { return screenSize; },
		getCurrentPosition: function () { return currentPosition; },
		getDefaultPosition: function () { return defaultPosition; },
		getExpandProperties: function () { return expandProperties; },
		setExpandProperties: function (p) {
			for (var k in p) { expandProperties[k] = p[k]; }
			// width and height default to the screen size
			send("setExpandProperties", [expandProperties.width < 0 ? screenSize.width : expandProperties.width,
				expandProperties.height < 0 ? screenSize.height : expandProperties.height,
				expandProperties.useCustomClose, expandProperties.isModal]);
		},
		getResizeProperties: function () { return resizeProperties; },
		setResizeProperties: function (p) {
			resizeProperties = p;
			send("setResizeProperties", [p.offsetX || 0, p.offsetY || 0, p.width, p.height,
				p.customClosePosition || "top-right", p.allowOffscreen !== false]);
		},
		getOrientationProperties: function () { return orientationProperties; },
		setOrientationProperties: function (p) {
			for (var k in p) { orientationProperties[k] = p[k]; }
			send("setOrientationProperties", [orientationProperties.allowOrientationChange,
				orientationProperties.forceOrientation]);
		},
		useCustomClose: function (on) {
			expandProperties.useCustomClose = on;
			send("useCustomClose", [on]);
		},
		expand: function (url) { send("expand", url ? [url] : []); },
		resize: function () { send("resize", []); },
		close: function () { send("close", []); },
		open: function (url) { send("open", [url]); },
		playVideo: function (url) { send("playVideo", [url]); },
		storePicture: function (url) { send("storePicture", [url]); },
		createCalendarEvent: function (event) { send("createCalendarEvent", [JSON.stringify(event)]); }
	};

	send("loaded", []);
})();
