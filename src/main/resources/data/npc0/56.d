1 image
data/npc0/56
1 frames
0,0,32,32
33 sequences























0,8
0,8
0,8
0,8
0,8
0,8
0,8
0,8
0,8
0,8
