function add(a, b) {
  return a + b;
}
print(add(2, 3));
