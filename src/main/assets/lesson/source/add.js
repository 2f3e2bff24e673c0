function add(a, b) {
  // 返回 a 与 b 的和
}
print(add(2, 3));
