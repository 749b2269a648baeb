window.Core = { version: "1.71" };
