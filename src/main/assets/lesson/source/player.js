var player = { name: "Steve", hp: 20 };
// 输出玩家的名字
