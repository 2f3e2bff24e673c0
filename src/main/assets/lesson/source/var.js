var a = 3;
var b = 4;
// 在下面输出 a 和 b 的和
