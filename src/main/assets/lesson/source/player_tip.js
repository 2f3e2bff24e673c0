var player = { name: "Steve", hp: 20 };
print(player.name);
