// 正则表达式调试：reg 是表达式，text 是要匹配的文本，tag 是勾选的标志（g、i、m）。
// 最后一个表达式的值就是对话框里显示的文字。
(function () {
	var re;
	try {
		re = new RegExp(reg, tag);
	} catch (e) {
		// 表达式写错时显示错误信息
		return "表达式有误：" + e.message;
	}
	var list = [];
	var m;
	while ((m = re.exec(text)) != null) {
		list.push("位置 " + m.index + "：" + m[0]);
		// 没有 g 时只找第一个
		if (!re.global) break;
		// 空匹配时向前走一格，免得原地打转
		if (m[0].length == 0) re.lastIndex++;
	}
	if (list.length == 0) return "没有匹配";
	return "共 " + list.length + " 处匹配：\n" + list.join("\n");
})();
