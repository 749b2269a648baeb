window.Forms = { send: function (form) { return JSON.stringify(form); } };
