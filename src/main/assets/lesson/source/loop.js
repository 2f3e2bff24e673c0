for (var i = 1; i <= 3; i++) {
  // 在这里输出 i
}
