window.Pdf = { render: function (text) { return "%PDF " + text; } };
