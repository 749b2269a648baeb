window.Chart = { draw: function (values) { return values.length; } };
