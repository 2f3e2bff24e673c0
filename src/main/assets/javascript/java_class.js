// Java 类查看：ctx 是当前的 AppActivity。
// 输入类名（内部类可用点号写，如 java.util.Map.Entry），找到后显示类信息与构造方法。
var InputDialog = Packages.com.melrorel.modpe.jside.ui.dialog.InputDialog;
var JavaClass = Packages.com.melrorel.modpe.jside.util.JavaClass;

var dialog = new InputDialog(ctx);
dialog.setTitle("Java 类查看");
dialog.setHint("类名，如 java.lang.String");
dialog.setPositiveButton("查看", new InputDialog.OnPositiveListener({
	onPositive: function (name) {
		var cls;
		try {
			cls = JavaClass.forName(name);
		} catch (e) {
			// 找不到时提示，对话框不关闭
			ctx.printToast("找不到类：" + name);
			return false;
		}
		JavaClass.doMain(ctx, cls);
		return true;
	}
}));
dialog.show();
