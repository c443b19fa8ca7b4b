# A new bot's kit (run as the bot when it is added or regeared): the test-fight kit.
function cpvp:dev/fight_kit
